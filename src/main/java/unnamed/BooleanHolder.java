/*
 * A mutable slot for one boolean, filled by a callback and read by its caller.
 */
package unnamed;

public final class BooleanHolder {
    public boolean value;
}
