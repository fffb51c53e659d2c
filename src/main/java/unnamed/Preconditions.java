/*
 * Throws for states the code treats as impossible or invalid: unreachable() for a branch that no
 * value reaches, fail(message) for a rejected argument or state.
 */
package unnamed;

public final class Preconditions {
    /** Thrown from a when/switch branch that the enumerated values never reach. */
    public static RuntimeException unreachable() {
        throw new IllegalStateException("unreachable branch reached");
    }

    public static RuntimeException fail(String message) {
        throw new IllegalArgumentException(message);
    }
    /** Throws IllegalArgumentException with message followed by value. */
    public static void throwWithValue(String message, Object value) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwEmptyList() {
        throw new java.util.NoSuchElementException("List is empty.");
    }
}
