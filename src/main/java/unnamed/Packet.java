/*
 * Wraps a ByteBuffer as a packet after rewinding it and checking that its byte count from position
 * zero to limit equals the PacketInfo's expectedSize. For example, a limit of 100 against an
 * expectedSize of 96 throws IllegalStateException. The timestamp is copied from the info and stays
 * mutable.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Packet {
    public final ByteBuffer buffer;
    public final int flags;
    public final int streamId;
    public long timestamp;

    public Packet(ByteBuffer byteBuffer, PacketInfo packetInfo, int streamId, int flags) {
        ((Buffer) byteBuffer).rewind();
        int limit = byteBuffer.limit() - byteBuffer.position();
        if (limit != packetInfo.expectedSize) {
            StringBuilder message = Logger.formatMismatch(limit, "Byte buffer size is not match with packet info: ", " != ");
            message.append(packetInfo.expectedSize);
            throw new IllegalStateException(message.toString());
        }
        this.streamId = streamId;
        this.flags = flags;
        this.buffer = byteBuffer;
        this.timestamp = packetInfo.timestamp;
    }
}
