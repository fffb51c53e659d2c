/*
 * Throws IllegalArgumentException with the message when a required condition does not hold.
 */
package unnamed;

public final class ArgumentChecks {
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
