/*
 * A value computed once, on first getValue, by the initializer given at construction; the first
 * computation runs under a lock, so every thread sees the same value and the initializer runs at
 * most once (unless it throws, in which case the next getValue tries again).
 */
package unnamed;

public final class ui1 {
    private static final Object UNSET = new Object();

    private de0 initializer;
    private volatile Object value = UNSET;

    public ui1(de0 initializer) {
        initializer.getClass();
        this.initializer = initializer;
    }

    public final Object getValue() {
        Object v = value;
        if (v != UNSET) {
            return v;
        }
        synchronized (this) {
            v = value;
            if (v == UNSET) {
                v = initializer.d();
                value = v;
                // Dropped once used, so whatever it captured can be collected.
                initializer = null;
            }
            return v;
        }
    }

    public final boolean isInitialized() {
        return value != UNSET;
    }

    @Override
    public final String toString() {
        return isInitialized() ? String.valueOf(value) : "Lazy value not initialized yet.";
    }
}
