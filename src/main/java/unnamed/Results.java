/*
 * Logging entry used by the media parsers; it goes through AppLog's level check. throwOnFailure
 * rethrows the failure a coroutine step was resumed with.
 */
package unnamed;

public final class Results {
    public static void logWarning(String tag, String message) {
        AppLog.logWarning(tag, message);
    }

    /** Throws the failure that result holds (a FailureWrapper's cause); other values pass. */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureWrapper) {
            Results.<RuntimeException>sneakyThrow(((FailureWrapper) result).cause);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
