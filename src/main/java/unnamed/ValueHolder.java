/*
 * A value that can be read and replaced from any thread.
 */
package unnamed;

public final class ValueHolder {
    private volatile Object value;

    public ValueHolder(Object initial) {
        this.value = initial;
    }
}
