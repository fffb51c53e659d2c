/*
 * A service file that came out larger than the registry allows: its size and the limit.
 */
package unnamed;

public final class ServiceFileTooLarge extends ResultBase {
    public final int size;
    public final int maxBytes;

    public ServiceFileTooLarge(int size, int maxBytes) {
        this.size = size;
        this.maxBytes = maxBytes;
    }
}
