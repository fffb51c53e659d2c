/*
 * Holds a single Counter, created with the value 17 when the holder is built.
 */
package unnamed;

public final class DefaultsHolder {
    public final Counter counter;

    public DefaultsHolder() {
        this.counter = new Counter(17);
    }
}
