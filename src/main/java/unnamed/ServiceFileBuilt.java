/*
 * A built service file: the name to send it under and its bytes.
 */
package unnamed;

public final class ServiceFileBuilt extends ResultBase {
    public final String name;
    public final byte[] bytes;

    public ServiceFileBuilt(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
