/*
 * Caches a value made on first use: get runs the stored factory while value still holds the
 * UNINITIALIZED sentinel, keeps the result and drops the factory.
 */
package unnamed;

public final class LazyValue implements ValueProvider {
    public volatile Object value;
    public volatile ValueFactory initializer;
    public static final Object UNINITIALIZED = new Object();

    @Override
    public final Object get() {
        Object current = value;
        if (current == UNINITIALIZED) {
            ValueFactory factory = initializer;
            if (factory == null) {
                return value;
            }
            current = factory.get();
            value = current;
            initializer = null;
        }
        return current;
    }
}
