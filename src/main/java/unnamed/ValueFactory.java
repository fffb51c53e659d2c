/*
 * Makes the value that a LazyValue caches on first use.
 */
package unnamed;

public interface ValueFactory {
    Object get();
}
