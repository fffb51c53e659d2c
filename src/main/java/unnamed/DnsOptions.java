/*
 * The default dispatcher under the names callers use: defaultProvider and DEFAULT are
 * DnsType.instance, the pool for CPU-bound work. toExecutor hands a dispatcher's pool to the
 * platform.
 */
package unnamed;

public final class DnsOptions {
    public static final DnsType defaultProvider = DnsType.instance;
    public static final DnsType DEFAULT = defaultProvider;

    /** The dispatcher's pool as an Executor, for platform calls that take one. */
    public static java.util.concurrent.Executor toExecutor(DnsType dispatcher) {
        return dispatcher.executor;
    }
}
