/*
 * Starts a connection test through a new CommandClient held by the BoxService. The service's
 * stored client and session are replaced, and the previous ones are shut down. A failure is not
 * thrown to the caller. It is logged and pushed to the service's message queue as an error event.
 * ensureReady runs before the generation counter is bumped.
 */
package unnamed;

import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.ConnectionTestRequest;
import io.nekohasekai.libbox.ConnectionTestSession;
import io.nekohasekai.libbox.HTTPHeaders;
import io.nekohasekai.libbox.Libbox;

import java.util.List;
import kotlin.Unit;

public final class ConnectionTestTask implements BoxTask {
    public final BoxService state;
    public final String link;
    public final String packageName;
    public final int depth;
    public final boolean fresh;
    public final String userAgent;
    public final int maxBytes;
    public final List headerLines;

    public ConnectionTestTask(BoxService state, String link, String packageName, int depth, boolean fresh, String userAgent, int maxBytes, List headerLines) {
        this.state = state;
        this.link = link;
        this.packageName = packageName;
        this.depth = depth;
        this.fresh = fresh;
        this.userAgent = userAgent;
        this.maxBytes = maxBytes;
        this.headerLines = headerLines;
    }

    @Override
    public final Object startConnectionTest() {
        Object result;
        String link = this.link;
        String packageName = this.packageName;
        int depth = this.depth;
        boolean fresh = this.fresh;
        String userAgent = this.userAgent;
        List headerLines = this.headerLines;
        Unit unit = Unit.INSTANCE;
        BoxService service = this.state;
        service.ensureReady();
        // The incremented generation is passed to the command handler and shown in the failure
        // log. Each start gets its own number, even when it fails.
        int generation = service.generationCounter.incrementAndGet();
        try {
            CommandClient client = new CommandClient(new CommandHandler(0), new CommandClientOptions());
            client.connect();
            // Only the newest client is kept in commandClientRef. The previous client is
            // disconnected after the new one has connected, and a failed disconnect is ignored so
            // it cannot abort this start.
            CommandClient previousClient = (CommandClient) service.commandClientRef.getAndSet(client);
            if (previousClient != null) {
                try {
                    previousClient.disconnect();
                } catch (Throwable ignored) {
                }
            }
            ConnectionTestRequest connectionTestRequest = Libbox.newConnectionTestRequest();
            connectionTestRequest.setLink(link);
            // An empty package name is replaced with a placeholder, so the request never carries
            // an empty one.
            if (packageName.length() == 0) {
                packageName = "lxbox.connection-test.any-app";
            }
            connectionTestRequest.setPackageName(packageName);
            BoxApplication application = AppContextUtils.getApplication();
            String tag = "mixed-in";
            // The inbound tag follows the tunnel state: tun-in while TUN is running, otherwise
            // mixed-in.
            if (VpnUtils.isTunRunning(application)) {
                tag = "tun-in";
            }
            connectionTestRequest.setInbound(tag);
            connectionTestRequest.setAppDNS(true);
            connectionTestRequest.setDepth(depth);
            connectionTestRequest.setFresh(fresh);
            HTTPHeaders headers = PluginHelpers.buildHttpHeaders(userAgent, headerLines);
            if (headers != null) {
                connectionTestRequest.setHeaders(headers);
            }
            int maxBytes = this.maxBytes;
            // A limit of zero or below leaves the request's own default in place.
            if (maxBytes > 0) {
                connectionTestRequest.setMaxBytes(maxBytes);
            }
            ConnectionTestSession connectionTestSession = client.startConnectionTest(connectionTestRequest, new BoxCommandHandler(service, generation, 0));
            // Swapping in the new session and cancelling the old one keeps at most one session
            // stored in the service. The outcome of the cancel is wrapped into the result that is
            // checked below.
            ConnectionTestSession previousSession = (ConnectionTestSession) service.connectionTestSessionRef.getAndSet(connectionTestSession);
            if (previousSession != null) {
                Object cancelResult;
                try {
                    previousSession.cancel();
                    cancelResult = unit;
                } catch (Throwable cancelError) {
                    cancelResult = new FailureWrapper(cancelError);
                }
                result = new BoxedResult(cancelResult);
            } else {
                result = null;
            }
        } catch (Throwable error) {
            result = new FailureWrapper(error);
        }
        // An error caught above is logged with its generation and enqueued as a map of event=error
        // plus the error message. A null message becomes "failed".
        Throwable failure = BoxedResult.exceptionOrNull(result);
        if (failure != null) {
            Log.w("BoxCommandClient", "startConnectionTest failed (gen=" + generation + "): " + failure.getMessage());
            HandlerMessageQueue queue = service.messageQueue;
            ValuePair eventPair = new ValuePair("event", "error");
            String tagValue = failure.getMessage();
            String tPrime = tagValue != null ? tagValue : "failed";
            queue.enqueue(MapUtils.mapOf(
                eventPair,
                new ValuePair("message", tPrime)
            ));
        }
        // The method always returns the same unit value. Failures reach other code only through
        // the log and the queued event.
        return unit;
    }
}
