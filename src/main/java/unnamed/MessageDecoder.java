/*
 * Reads one message value out of a binary buffer (BufferEncoder's form); a null buffer is null.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class MessageDecoder {
    public static final MessageDecoder INSTANCE = new MessageDecoder();

    private MessageDecoder() {
    }

    public static Object decode(ByteBuffer buffer) {
        return buffer == null ? null : BufferEncoder.INSTANCE.decode(buffer);
    }
}
