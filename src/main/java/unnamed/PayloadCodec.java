/*
 * Turns channel messages into bytes and back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface PayloadCodec {
    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
