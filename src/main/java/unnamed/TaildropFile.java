/*
 * One file to send over Taildrop: the name the peer will see, its size in bytes (-1 when not
 * known) and the stream its bytes are read from.
 */
package unnamed;

import java.io.InputStream;

public final class TaildropFile {
    public final String name;
    public final InputStream stream;

    public TaildropFile(String name, long size, InputStream stream) {
        this.name = name;
        this.stream = stream;
    }
}
