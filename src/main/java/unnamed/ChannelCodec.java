/*
 * The standard method codec of a message channel: values travel in BufferEncoder's binary form.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ChannelCodec {
    public static final ChannelCodec INSTANCE = new ChannelCodec();

    private ChannelCodec() {
    }

    public ByteBuffer encode(Object value) {
        return BufferEncoder.INSTANCE.encode(value);
    }

    public Object decode(ByteBuffer buffer) {
        return BufferEncoder.INSTANCE.decode(buffer);
    }
}
