/*
 * Ends a code path that the caller does not support.
 */
package unnamed;

public final class Unchecked {
    public static void fail() {
        throw new UnsupportedOperationException("unsupported value");
    }
}
