/*
 * The key of an entry in an atomic store; entries are matched by id.
 */
package unnamed;

public final class StoreKey {
    public final Object id;

    public StoreKey(Object id) {
        this.id = id;
    }
}
