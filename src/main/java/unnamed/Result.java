/*
 * Helpers for results carried as a plain Object: a failure is a FailureWrapper, anything else is a
 * success value.
 */
package unnamed;

public final class Result {
    // The failure's cause, or null when the value is a success.
    public static Throwable exceptionOrNull(Object result) {
        if (result instanceof FailureWrapper) {
            return ((FailureWrapper) result).cause;
        }
        return null;
    }
}
