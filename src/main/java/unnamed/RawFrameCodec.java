/*
 * Encodes the payload of a raw event-pipe frame (a stream whose name starts with "!"): the value
 * in the control channel's binary form (BufferEncoder), or null for a null value, which the
 * writer sends as one zero byte.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RawFrameCodec {
    public static final RawFrameCodec INSTANCE = new RawFrameCodec();

    private RawFrameCodec() {
    }

    /** The encoded value, positioned at its end; null for null. */
    public ByteBuffer encode(Object value) {
        return value == null ? null : BufferEncoder.INSTANCE.encode(value);
    }
}
