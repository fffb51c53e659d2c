/*
 * A mutable int slot shared between a lambda and its caller.
 */
package unnamed;

public final class IntHolder {
    public int value;
}
