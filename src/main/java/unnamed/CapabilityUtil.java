/*
 * Shared markers and last-resort handlers: the claimed marker of a reusable continuation slot, the
 * stand-in stored for a null value, the status-log sink, and the fallback for coroutine exceptions
 * that no handler in the context took.
 */
package unnamed;

public final class CapabilityUtil {
    public static final NamedConstant reusableClaimed = new NamedConstant("REUSABLE_CLAIMED", 3);
    public static final NamedConstant NULL_SENTINEL = new NamedConstant("NULL", 3);

    // Adds one line to the service's status log.
    public static void appendLog(String message) {
        StatusViewModel.appendLog(message);
    }

    // Hands the exception to the current thread's uncaught-exception handler, as an exception that
    // escaped a coroutine with no handler would be.
    public static void handleUncaught(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(thread, exception);
        }
    }
}
