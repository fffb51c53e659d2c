/*
 * The default dispatcher under the names callers use: defaultProvider and DEFAULT are
 * AppDispatcher.instance, the pool for CPU-bound work. toExecutor hands a dispatcher's pool to the
 * platform.
 */
package unnamed;

public final class DefaultDispatcher {
    public static final AppDispatcher defaultProvider = AppDispatcher.instance;
    public static final AppDispatcher DEFAULT = defaultProvider;

    /** The dispatcher's pool as an Executor, for platform calls that take one. */
    public static java.util.concurrent.Executor toExecutor(AppDispatcher dispatcher) {
        return dispatcher.executor;
    }
}
