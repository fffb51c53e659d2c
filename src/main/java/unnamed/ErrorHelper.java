/*
 * Throws IllegalStateException with the given message (and value).
 */
package unnamed;

public final class ErrorHelper {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWithValue(String message, Object value) {
        throw new IllegalStateException(message + value);
    }
}
