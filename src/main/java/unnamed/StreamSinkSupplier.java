/*
 * Supplies the sink that a BoxService's queued results are delivered to, looked up when they are
 * delivered (so a stream attached later still gets them): kind 0 the connection_test stream, kind
 * 1 the tailscale_ping stream, kind 2 the tailscale status stream. Null when no sink is attached.
 */
package unnamed;

public final class StreamSinkSupplier implements BoxTask {
    public final int kind;

    public StreamSinkSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object startConnectionTest() {
        switch (kind) {
            case 0:
                return CommandRoutes.connectionTestSink;
            case 1:
                return CommandRoutes.tailscalePingSink;
            default:
                return CommandRoutes.tailscaleSink;
        }
    }
}
