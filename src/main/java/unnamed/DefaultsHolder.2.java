/*
 * Shares a single IntHolder built by vl0.e from the value 0.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final IntHolder zero = vl0.e(0);
}
