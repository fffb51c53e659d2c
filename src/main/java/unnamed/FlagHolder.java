/*
 * A mutable boolean slot (1 true, 0 false) shared between a lambda and its caller.
 */
package unnamed;

public final class FlagHolder {
    public int value;
}
