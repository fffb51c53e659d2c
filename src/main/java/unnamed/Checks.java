/*
 * Argument checks that throw.
 */
package unnamed;

public final class Checks {
    // Rejects a required value that is null.
    public static void failNull(String message) {
        throw new NullPointerException(message);
    }
    /** Throws IllegalStateException with message unless condition holds. */
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** Rethrows the failure a resumed coroutine result carries; a success passes. */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureWrapper) {
            Throwable cause = ((FailureWrapper) result).cause;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Throws IllegalStateException unless flag equals expected. */
    public static void checkFlag(boolean flag, boolean expected) {
        if (flag != expected) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /** Returns value, throwing NullPointerException when it is null. */
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** Throws IllegalArgumentException unless condition holds. */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
