/*
 * Hands a dispatcher's pool to the platform: toExecutor gives it as an Executor.
 */
package unnamed;

public final class DispatcherExecutors {
    /** The dispatcher's pool as an Executor, for platform calls that take one. */
    public static java.util.concurrent.Executor toExecutor(AppDispatcher dispatcher) {
        return dispatcher.executor;
    }
}
