/*
 * A named method channel on a MessengerHost: attach makes a handler answer the calls sent to the
 * channel's name. flags are the channel's options as its creator gives them.
 */
package unnamed;

public final class ChannelBinding {
    private static final ChannelBinding DEFAULT = new ChannelBinding(new MessengerHost(), "", ChannelCodec.INSTANCE, 0);

    public final MessengerHost host;
    public final String name;

    public ChannelBinding(MessengerHost host, String name, ChannelCodec codec, int flags) {
        this.host = host;
        this.name = name;
    }

    /** The binding used when no host is given. */
    public static ChannelBinding defaultInstance() {
        return DEFAULT;
    }

    public void attach(CallHandler handler) {
        host.setHandler(name, handler);
    }
}
