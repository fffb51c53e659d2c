/*
 * A mutable slot for one value, filled by a callback and read by its caller.
 */
package unnamed;

public final class ObjectHolder {
    public Object value;
}
