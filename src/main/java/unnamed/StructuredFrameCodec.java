/*
 * Encodes the payload of an event-pipe frame for an event stream: a success envelope, that is a
 * zero byte followed by the value in the control channel's binary form (BufferEncoder), so the
 * reader can tell an event from an error.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class StructuredFrameCodec {
    public static final StructuredFrameCodec INSTANCE = new StructuredFrameCodec();

    private StructuredFrameCodec() {
    }

    /** The envelope, positioned at its end. */
    public ByteBuffer encode(Object value) {
        ByteBuffer body = BufferEncoder.INSTANCE.encode(value);
        body.flip();
        ByteBuffer envelope = ByteBuffer.allocateDirect(1 + body.remaining());
        envelope.put((byte) 0);
        envelope.put(body);
        return envelope;
    }
}
