/*
 * Empty event; the gesture tests wait for it before checking that rows moved to a new password.
 */
package unnamed;

public class PasswordChangedEvent {
}
