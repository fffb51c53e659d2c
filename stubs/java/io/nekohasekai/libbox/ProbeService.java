/*
 * Part of the stand-in for the Go core: a probe service, a second service of its own built from a
 * probe config (the outbounds to try before they are used), beside the one the VPN runs. Nothing
 * is routed into it; it only fetches, URL-tests and STUN-tests through the outbounds of its config.
 * cancel() drops the connections in flight, close() ends it.
 */
package io.nekohasekai.libbox;

public final class ProbeService {
    private final Core core;
    private volatile boolean closed;

    /** Builds the service from the probe config JSON; an invalid config throws with the reason. */
    public ProbeService(String configContent) {
        this.core = new Core(CoreConfig.parse(configContent));
    }

    private Core core() {
        if (closed) {
            throw new IllegalStateException("probe service closed");
        }
        return core;
    }

    public GetURLResult getURLViaOutbound(String tag, String link, int timeoutMs, int maxBytes, HTTPHeaders headers) throws Exception {
        return UrlFetch.fetch(core(), tag, link, timeoutMs, maxBytes, headers);
    }

    /** Tests one outbound against link (the default test URL when empty); the delay in ms. */
    public int urlTest(String tag, String link, int timeoutMs) throws Exception {
        Core c = core();
        if (!c.config.outbounds.containsKey(tag)) {
            throw new IllegalArgumentException("outbound not found: " + tag);
        }
        return c.urlTest(tag, link == null || link.isEmpty() ? Core.DEFAULT_TEST_URL : link, timeoutMs > 0 ? timeoutMs : 5000);
    }

    public STUNTestSession startSTUNTestWithStages(String server, String outboundTag, STUNTestStagesHandler handler) {
        return StunTestWorker.start(core(), server, outboundTag, handler);
    }

    /** Drops the connections in flight, so running fetches and tests end. */
    public void cancel() {
        core.closeAll();
    }

    public void close() {
        closed = true;
        core.closeAll();
    }
}
