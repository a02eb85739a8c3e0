/*
 * An empty event class; its type alone carries the meaning.
 */
package unnamed;

public class AccountSyncEvent {
}
