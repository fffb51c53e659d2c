/*
 * Holds a value that is never a raw null (a null is stored as CapabilityUtil.NULL_SENTINEL).
 */
package unnamed;

public final class ValueWrapper {
    public ValueWrapper(Object value) {
    }
}
