/*
 * Empty event type; posting it on the default EventBus makes an open fake lock screen finish.
 */
package unnamed;

public class FinishActivityEvent {
}
