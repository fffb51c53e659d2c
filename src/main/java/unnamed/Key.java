/*
 * Key of an entry in a CoroutineContext. Lookups compare keys by identity, so each kind of
 * context element owns one key object (often the element itself or a singleton).
 */
package unnamed;

public interface Key {
}
