/*
 * Takes pending items.
 */
package unnamed;

public interface ItemConsumer {
    void accept(PendingItem item);
}
