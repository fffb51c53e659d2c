/*
 * An item waiting to be handed to its consumer.
 */
package unnamed;

public final class PendingItem {
    public final Object value;

    public PendingItem(Object value) {
        this.value = value;
    }
}
