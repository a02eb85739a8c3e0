/*
 * Empty class with no fields; code that uses it relies on its type alone.
 */
package unnamed;

public class HideWallpaperEvent {
}
