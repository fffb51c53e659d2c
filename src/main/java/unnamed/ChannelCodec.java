/*
 * The standard method codec of a message channel.
 */
package unnamed;

public final class ChannelCodec {
    public static final ChannelCodec INSTANCE = new ChannelCodec();

    private ChannelCodec() {
    }
}
