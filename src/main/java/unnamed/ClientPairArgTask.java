/*
 * Client work on a BoxService that takes two arguments, picked by kind. Kind 3 pings a tailnet
 * peer: the first argument is the peer's IP, the second the Tailscale endpoint tag. A new client
 * starts the ping with a BoxCommandHandler of a fresh ping generation, so results of an earlier
 * ping are dropped; the earlier ping and its client are stopped.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.TailscalePingSession;

import java.util.Collections;

public final class ClientPairArgTask implements BoxTask {
    public final BoxService service;
    public final String first;
    public final String second;

    public ClientPairArgTask(int kind, BoxService service, String first, String second) {
        this.service = service;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object startConnectionTest() {
        // Kind 3 is the only kind: the Tailscale ping.
        BoxService svc = service;
        String peerIp = first;
        String tag = second;
        int gen = svc.pingGeneration.incrementAndGet();
        BoxService.cancelPing(svc.pendingPing);
        try {
            CommandClient cc = new CommandClient(new StreamClientHandler(svc, gen, 2), new CommandClientOptions());
            cc.connect();
            CommandClient prev = (CommandClient) svc.pingClient.getAndSet(cc);
            if (prev != null) {
                try {
                    prev.disconnect();
                } catch (Throwable ignored) {
                }
            }
            TailscalePingSession session = cc.startTailscalePing(tag != null ? tag : "", peerIp != null ? peerIp : "", new BoxCommandHandler(svc, gen, 2));
            BoxService.closeQuietly(svc.pendingPing.getAndSet(session));
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "startTailscalePing failed (gen=" + gen + "): " + e.getMessage());
            svc.pingResults.offerResult(Collections.singletonMap("error", e.getMessage() != null ? e.getMessage() : "failed"));
        }
        return Done.INSTANCE;
    }
}
