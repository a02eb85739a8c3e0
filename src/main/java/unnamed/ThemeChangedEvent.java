/*
 * Empty event; posting it makes the gesture screen reapply the stored wallpaper, as the tests
 * show.
 */
package unnamed;

public class ThemeChangedEvent {
}
