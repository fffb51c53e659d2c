/*
 * Holds a single Counter, created with the value 17 when the holder is built, and shares a single
 * IntHolder built by vl0.e from the value 0.
 */
package unnamed;

public final class DefaultsHolder {
    public static final IntHolder zero = vl0.e(0);

    public final Counter counter;

    public DefaultsHolder() {
        this.counter = new Counter(17);
    }
}
