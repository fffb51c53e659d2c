/*
 * Throws for failed checks: d for a bad argument (IllegalArgumentException), l for a required value
 * that is null (NullPointerException).
 */
package unnamed;

public final class mn0 {
    public static void d(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void l(String message) {
        throw new NullPointerException(message);
    }
}
