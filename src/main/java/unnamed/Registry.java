/*
 * A registry of entries kept in an atomic store; changed on the main thread.
 */
package unnamed;

public final class Registry {
    public final AtomicStore store = new AtomicStore();
}
