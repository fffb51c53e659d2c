/*
 * The default dispatcher under the names callers use: defaultProvider and DEFAULT are
 * DnsType.instance, the pool for CPU-bound work.
 */
package unnamed;

public final class DnsOptions {
    public static final DnsType defaultProvider = DnsType.instance;
    public static final DnsType DEFAULT = defaultProvider;

    private DnsOptions() {
    }
}
