/*
 * An item waiting to be handed to its consumer.
 */
package unnamed;

public final class PendingItem {
}
