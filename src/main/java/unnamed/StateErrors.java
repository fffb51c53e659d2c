/*
 * Reports a call made in a state that does not allow it.
 */
package unnamed;

public final class StateErrors {
    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
