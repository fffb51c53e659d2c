/*
 * Null-safe equality, as Kotlin's == compiles to.
 */
package unnamed;

public final class Intrinsics {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
