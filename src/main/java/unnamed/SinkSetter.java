/*
 * Installs (or, given null, clears) the sink of one CommandRoutes stream, chosen by index: 0
 * status, 1 stun_test, 2 network_quality, 3 openconnect, 4 taildrop_inbox, 5 outbounds, 6 groups,
 * 7 connections, 8 dns, 9 tailscale, 10 tailscale_ping, 11 connection_test.
 */
package unnamed;

/**
 * Each instance is bound to one stream index when it is built; invoke writes its argument into the
 * matching static sink field of CommandRoutes and returns Done.INSTANCE, and the static current
 * reads the same field back. For example, a value stored through SinkSetter(5) is what current(5)
 * returns. Both switches map indexes the same way, so changing one needs the same change in the
 * other.
 */
public final class SinkSetter {
    public final int index;

    public SinkSetter(int index) {
        this.index = index;
    }

    public Object invoke(Object sink) {
        // A null sink passes the cast and clears the stream. A non-null argument that is not an
        // EventConsumer throws ClassCastException before any field changes.
        EventConsumer consumer = (EventConsumer) sink;
        switch (index) {
            case 0: CommandRoutes.statusSink = consumer; break;
            case 1: CommandRoutes.stunTestSink = consumer; break;
            case 2: CommandRoutes.networkQualitySink = consumer; break;
            case 3: CommandRoutes.openconnectSink = consumer; break;
            case 4: CommandRoutes.taildropSink = consumer; break;
            case 5: CommandRoutes.outboundsSink = consumer; break;
            case 6: CommandRoutes.groupsSink = consumer; break;
            case 7: CommandRoutes.connectionsSink = consumer; break;
            case 8: CommandRoutes.dnsSink = consumer; break;
            case 9: CommandRoutes.tailscaleSink = consumer; break;
            case 10: CommandRoutes.tailscalePingSink = consumer; break;
            // Any index outside 0 to 10, including negatives and 12 or more, lands on the
            // connection-test sink.
            default: CommandRoutes.connectionTestSink = consumer; break;
        }
        return Done.INSTANCE;
    }

    /** The sink currently installed for index, or null. */
    public static EventConsumer current(int index) {
        switch (index) {
            case 0: return CommandRoutes.statusSink;
            case 1: return CommandRoutes.stunTestSink;
            case 2: return CommandRoutes.networkQualitySink;
            case 3: return CommandRoutes.openconnectSink;
            case 4: return CommandRoutes.taildropSink;
            case 5: return CommandRoutes.outboundsSink;
            case 6: return CommandRoutes.groupsSink;
            case 7: return CommandRoutes.connectionsSink;
            case 8: return CommandRoutes.dnsSink;
            case 9: return CommandRoutes.tailscaleSink;
            case 10: return CommandRoutes.tailscalePingSink;
            // Same fallback as invoke, so an out-of-range index reads the connection-test sink.
            default: return CommandRoutes.connectionTestSink;
        }
    }
}
