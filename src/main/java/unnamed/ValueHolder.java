/*
 * A value that can be read and replaced from any thread.
 */
package unnamed;

public final class ValueHolder {
    private volatile Object value;

    public ValueHolder(Object initial) {
        this.value = initial;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
