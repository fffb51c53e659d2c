/*
 * Holds a value that is never a raw null (a null is stored as CapabilityUtil.NULL_SENTINEL).
 */
package unnamed;

public final class ValueWrapper {
    public final Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }

    public Object get() {
        return value == CapabilityUtil.NULL_SENTINEL ? null : value;
    }
}
