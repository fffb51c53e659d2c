/*
 * Caches a value made on first use: getValue runs the stored factory while value still holds the
 * UNINITIALIZED sentinel, keeps the result and drops the factory. It runs under the object's lock,
 * so the factory runs once (unless it throws, in which case the next getValue tries again).
 */
package unnamed;

public final class LazyValue {
    public volatile Object value;
    public volatile ValueFactory initializer;
    public static final Object UNINITIALIZED = new Object();

    public LazyValue(ValueFactory initializer) {
        this.initializer = initializer;
        this.value = UNINITIALIZED;
    }

    /** Whether the value has been made (so reading it builds nothing). */
    public final boolean isInitialized() {
        return value != UNINITIALIZED;
    }

    public final synchronized Object getValue() {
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

    @Override
    public final String toString() {
        return isInitialized() ? String.valueOf(value) : "Lazy value not initialized yet.";
    }
}
