/*
 * The :bg side of a running tunnel as the control channel sees it: the command clients that talk
 * to the core's command server (one shared client for one-shot calls, plus the status, screen,
 * profiler, ping, STUN and Tailscale clients, each in its own AtomicReference slot), the
 * generation counters that let callbacks of an older client be told apart, the pause flags, and
 * the dispatcher that runs queued client work one task at a time. The VPN service creates one per
 * start, publishes it in BoxServiceHolder.serviceHolder and sets running while the core is up; the
 * cc* calls of BgCommandMethods reach the core through the methods below. One-shot calls report a
 * missing client or a core error as a map with "error" and "message" (or null / false where the
 * caller says so), never as an exception.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.Connection;
import io.nekohasekai.libbox.ConnectionIterator;
import io.nekohasekai.libbox.ConnectionTestRequest;
import io.nekohasekai.libbox.ConnectionTestSession;
import io.nekohasekai.libbox.Connections;
import io.nekohasekai.libbox.HTTPHeaders;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.NetworkQualityTestSession;
import io.nekohasekai.libbox.TaildropInboxSubscription;
import io.nekohasekai.libbox.TailscalePingSession;
import io.nekohasekai.libbox.TailscaleStatusSubscription;
import io.nekohasekai.libbox.ConnectionTestAttr;
import io.nekohasekai.libbox.ConnectionTestAttrIterator;
import io.nekohasekai.libbox.ConnectionTestFinding;
import io.nekohasekai.libbox.ConnectionTestFindingIterator;
import io.nekohasekai.libbox.ConnectionTestResult;
import io.nekohasekai.libbox.ConnectionTestStage;
import io.nekohasekai.libbox.GetURLResult;
import io.nekohasekai.libbox.ImpairStatus;
import io.nekohasekai.libbox.OutboundGroupItem;
import io.nekohasekai.libbox.OutboundGroupItemIterator;
import io.nekohasekai.libbox.PoolSlot;
import io.nekohasekai.libbox.PoolSlotIterator;
import io.nekohasekai.libbox.PoolState;
import io.nekohasekai.libbox.Rule;
import io.nekohasekai.libbox.RuleIterator;
import io.nekohasekai.libbox.StringIterator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class BoxService {
    /** Application context of the :bg process. */
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Runs posted client work (pause, resume, disconnect, status mode) one task at a time. */
    public final SerialDispatcher dispatcher = new SerialDispatcher("lxbox-cc-dispatch");

    /** True while the core runs; the cc* calls reach this service only then. */
    public volatile boolean running;
    public volatile boolean statusPaused;
    public volatile boolean screenPaused;
    /** Interval the status stream asks the core for, in nanoseconds (0.5 s by default). */
    public volatile long pollIntervalNanos = 500000000L;

    // Client slots: each holds a connected CommandClient or null.
    public final AtomicReference<CommandClient> commandClientRef = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> stunClientRef = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> statusClient = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> screenClient = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> profilerClient = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> pingClient = new AtomicReference<>(null);
    public final AtomicReference<CommandClient> tailscaleClient = new AtomicReference<>(null);
    /** The open Tailscale status subscription, closed when replaced or stopped. */
    public final AtomicReference<TailscaleStatusSubscription> tailscaleSubscription = new AtomicReference<>(null);
    /** The running connection test session, cancelled when a newer test starts or on stop. */
    public final AtomicReference<ConnectionTestSession> connectionTestSessionRef = new AtomicReference<>(null);
    /** The running Tailscale ping session. */
    public final AtomicReference<TailscalePingSession> pendingPing = new AtomicReference<>(null);

    // Generations: bumped on each new client or session, compared by its callbacks.
    public final AtomicInteger generationCounter = new AtomicInteger(0);
    public final AtomicInteger tailscaleGeneration = new AtomicInteger(0);
    public final AtomicInteger pingGeneration = new AtomicInteger(0);
    public final AtomicInteger profilerGeneration = new AtomicInteger(0);
    public final AtomicInteger statusStreamGeneration = new AtomicInteger(0);
    public final AtomicInteger screenGeneration = new AtomicInteger(0);
    /** Number of screen users; the screen client runs while it is above zero. */
    public final AtomicInteger pendingCount = new AtomicInteger(0);

    /** Connection test events (stages, result, errors), delivered in order on the main thread. */
    public final HandlerMessageQueue messageQueue;
    /** Latest Tailscale ping result, delivered on the main thread. */
    public final ConnectionTester pingResults;
    /** Latest Tailscale endpoint status list, delivered on the main thread. */
    public final ConnectionTester statusUpdates;

    public BoxService(Context context) {
        this.context = context;
        this.messageQueue = new HandlerMessageQueue(mainHandler, new StreamSinkSupplier(0));
        this.pingResults = new ConnectionTester(mainHandler, new StreamSinkSupplier(1));
        this.statusUpdates = new ConnectionTester(mainHandler, new StreamSinkSupplier(2));
    }

    /** The shared client for one-shot calls, connected on first use; null when the core is down. */
    public final CommandClient client() {
        return AppLog.ensurePingClient(commandClientRef);
    }

    /** Error map in the shape the callers read: {error, message}. */
    public static Map errorResult(Throwable e) {
        String message = e.getMessage();
        return MapUtils.mapOf(new ValuePair("error", "error"), new ValuePair("message", message != null ? message : e.toString()));
    }

    // ---- groups, outbounds, selection ----

    public final List getGroups() {
        return AppLog.getGroupsList(client());
    }

    /** Every outbound the core knows, as outboundToMap gives them; null on failure. */
    public final List getOutbounds() {
        CommandClient cc = client();
        if (cc == null) {
            return null;
        }
        try {
            ArrayList out = new ArrayList();
            OutboundGroupItemIterator it = cc.getOutbounds();
            while (it != null && it.hasNext()) {
                OutboundGroupItem item = it.next();
                if (item == null) {
                    continue;
                }
                out.add(outboundToMap(item));
            }
            return out;
        } catch (Throwable e) {
            Log.d("BoxCommandClient", "getOutbounds unavailable: " + e.getMessage());
            return null;
        }
    }

    /** Selects tag in the selector group; true when the core accepted it. */
    public final boolean selectOutbound(String group, String tag) {
        CommandClient cc = client();
        if (cc == null || group == null || tag == null) {
            return false;
        }
        try {
            cc.selectOutbound(group, tag);
            return true;
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "selectOutbound failed: " + e.getMessage());
            return false;
        }
    }

    /** Starts a URL test of every member of the group; results arrive through the groups stream. */
    public final boolean urlTestGroup(String tag) {
        CommandClient cc = client();
        if (cc == null || tag == null) {
            return false;
        }
        try {
            cc.urlTest(tag);
            return true;
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "urlTest(" + tag + ") failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Measures one outbound (by tag) against link and answers {delay, error}: the delay in ms with
     * an empty error, or delay 0 and the reason.
     */
    public final Map urlTestOutbound(int timeoutMs, String tag, String link) {
        CommandClient cc = client();
        if (cc == null) {
            return MapUtils.mapOf(new ValuePair("delay", 0), new ValuePair("error", "no command client"));
        }
        try {
            int delay = cc.urlTestOutbound(tag != null ? tag : "", link != null ? link : "", timeoutMs);
            return MapUtils.mapOf(new ValuePair("delay", delay), new ValuePair("error", ""));
        } catch (Throwable e) {
            String message = e.getMessage();
            return MapUtils.mapOf(new ValuePair("delay", 0), new ValuePair("error", message != null ? message : "failed"));
        }
    }

    /** Fetches link through the outbound tag; the reply map of urlResultToMap, or {error}. */
    public final Map getUrlViaOutbound(String tag, List headers, int timeoutMs, int maxBytes, String link, String userAgent) {
        CommandClient cc = client();
        if (cc == null) {
            return MapUtils.singletonMapOf(new ValuePair("error", "no command client"));
        }
        try {
            GetURLResult result = cc.getURLViaOutbound(tag != null ? tag : "", link != null ? link : "", timeoutMs, maxBytes,
                    AppLog.buildHttpHeaders(userAgent, headers));
            return AppLog.urlResultToMap(result);
        } catch (Throwable e) {
            String message = e.getMessage();
            return MapUtils.singletonMapOf(new ValuePair("error", message != null ? message : "getURLViaOutbound failed"));
        }
    }

    // ---- pool, rules, connections, DNS ----

    /** The pool of a balancer group as a map with its slots; null when unavailable. */
    public final Map getPool(String tag) {
        CommandClient cc = client();
        if (cc == null || tag == null) {
            return null;
        }
        try {
            PoolState state = cc.getPool(tag);
            if (state == null) {
                return null;
            }
            ArrayList slots = new ArrayList();
            PoolSlotIterator it = state.slots();
            while (it != null && it.hasNext()) {
                PoolSlot slot = it.next();
                if (slot == null) {
                    continue;
                }
                slots.add(MapUtils.mapOf(new ValuePair("slot", slot.getSlot()), new ValuePair("tag", slot.getTag()),
                        new ValuePair("delay", slot.getDelay()), new ValuePair("quarantined", slot.getQuarantined()),
                        new ValuePair("connections", slot.getConnections()),
                        new ValuePair("confirmedFailures", slot.getConfirmedFailures())));
            }
            return MapUtils.mapOf(new ValuePair("tag", tag), new ValuePair("shiftedKeys", state.getShiftedKeys()),
                    new ValuePair("markedKeys", state.getMarkedKeys()), new ValuePair("frozen", state.getFrozen()),
                    new ValuePair("frozenSeconds", state.getFrozenSeconds()), new ValuePair("slots", slots));
        } catch (Throwable e) {
            Log.d("BoxCommandClient", "getPool(" + tag + ") unavailable: " + e.getMessage());
            return null;
        }
    }

    /** The routing rules in order, with their match and traffic counters; null when unavailable. */
    public final List getRules() {
        CommandClient cc = client();
        if (cc == null) {
            Log.w("BoxCommandClient", "getRules: no command client (paused/down)");
            return null;
        }
        try {
            ArrayList out = new ArrayList();
            RuleIterator it = cc.getRules();
            while (it != null && it.hasNext()) {
                Rule rule = it.next();
                if (rule == null) {
                    continue;
                }
                out.add(MapUtils.mapOf(new ValuePair("index", rule.getIndex()), new ValuePair("type", rule.getType()),
                        new ValuePair("payload", rule.getPayload()), new ValuePair("action", rule.getAction()),
                        new ValuePair("isDNS", rule.getIsDNS()), new ValuePair("matchCount", rule.getMatchCount()),
                        new ValuePair("upload", rule.getUpload()), new ValuePair("download", rule.getDownload())));
            }
            return out;
        } catch (Throwable e) {
            Log.d("BoxCommandClient", "getRules unavailable: " + e.getMessage());
            return null;
        }
    }

    /** Closes every open connection; true when the core accepted the call. */
    public final boolean closeConnections() {
        CommandClient cc = client();
        if (cc == null) {
            return false;
        }
        try {
            cc.closeConnections();
            return true;
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "closeConnections failed: " + e.getMessage());
            return false;
        }
    }

    /** Clears the core's DNS cache; an empty map on success, else {error, message}. */
    public final Map clearDnsCache() {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            cc.clearDNSCache();
            return new LinkedHashMap();
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    /** The DNS server groups of the running config (tags); null when unavailable. */
    public final List getDnsGroups() {
        CommandClient cc = client();
        if (cc == null) {
            return null;
        }
        try {
            ArrayList out = new ArrayList();
            StringIterator it = cc.getDNSGroups();
            while (it != null && it.hasNext()) {
                out.add(it.next());
            }
            return out;
        } catch (Throwable e) {
            Log.d("BoxCommandClient", "getDnsGroups unavailable: " + e.getMessage());
            return null;
        }
    }

    // ---- endpoints, impair ----

    /** Turns an endpoint on or off; {state} with its new state, or {error, message}. */
    public final Map setEndpointEnabled(String tag, boolean enabled) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            String state = cc.setEndpointEnabled(tag != null ? tag : "", enabled);
            return MapUtils.singletonMapOf(new ValuePair("state", state));
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    public final Map getImpairStatus(String tag) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            return impairToMap(cc.getImpairStatus(tag != null ? tag : ""));
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    public final Map setImpair(String tag, String entry) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            return impairToMap(cc.setImpair(tag != null ? tag : "", entry != null ? entry : ""));
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    public final Map scheduleImpair(String tag, String entries, String start, String repeat) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            return impairToMap(cc.scheduleImpair(tag != null ? tag : "", entries != null ? entries : "",
                    start != null ? start : "", repeat != null ? repeat : ""));
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    /** {content} with the status JSON (empty when the core sent none). */
    public static Map impairToMap(ImpairStatus status) {
        String content = status != null ? status.getContent() : null;
        return MapUtils.singletonMapOf(new ValuePair("content", content != null ? content : ""));
    }

    // ---- configs ----

    /** The configuration the core is running, as JSON text; null when unavailable. */
    public final String getRunningConfig() {
        CommandClient cc = client();
        if (cc == null) {
            return null;
        }
        try {
            String content = cc.getRunningConfig().content();
            return content != null && content.length() > 0 ? content : null;
        } catch (Throwable e) {
            Log.d("BoxCommandClient", "getRunningConfig unavailable: " + e.getMessage());
            return null;
        }
    }

    // ---- stream clients (status, screen, profiler) ----

    /** (Re)connects the status stream client, unless status is paused. */
    public final void reconnect() {
        if (statusPaused) {
            return;
        }
        int gen = statusStreamGeneration.incrementAndGet();
        replaceClient(statusClient, "status", new StreamClientHandler(this, gen, 0), StreamClientHandler.statusOptions(pollIntervalNanos));
    }

    /** (Re)connects the screen client that feeds the groups, outbounds and connections streams. */
    public final void scheduleRestart() {
        if (screenPaused) {
            return;
        }
        int gen = screenGeneration.incrementAndGet();
        replaceClient(screenClient, "screen", new StreamClientHandler(this, gen, 1), StreamClientHandler.screenOptions(pollIntervalNanos));
    }

    /** Counts one more screen user; the first one starts the screen client. */
    public final void connectScreen() {
        dispatcher.post("connectScreen", new BoxCommandTask(this, 14));
    }

    /** Resumes the status stream if it was paused. */
    public final void resumeStatus() {
        dispatcher.post("resumeStatus", new BoxCommandTask(this, 6));
    }

    /** Resumes the screen streams if they were paused and someone is watching. */
    public final void resumeScreen() {
        dispatcher.post("resumeScreen", new BoxCommandTask(this, 8));
    }

    /** Connects the profiler client (connections and DNS queries). */
    public final void connectProfiler() {
        dispatcher.post("connectProfiler", new BoxCommandTask(this, 9));
    }

    /**
     * Connects a new client with handler and options and publishes it in slot; the client it
     * replaces is disconnected afterwards. A failure is logged and leaves the slot as it was.
     */
    public final void replaceClient(AtomicReference slot, String name, io.nekohasekai.libbox.CommandClientHandler handler, CommandClientOptions options) {
        if (!running) {
            return;
        }
        try {
            CommandClient cc = new CommandClient(handler, options);
            cc.connect();
            CommandClient prev = (CommandClient) slot.getAndSet(cc);
            if (prev != null) {
                try {
                    prev.disconnect();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "connect " + name + " client failed: " + e.getMessage());
        }
    }

    // ---- screen streams ----

    /** The latest connections the screen client reported (a libbox Connections), or null. */
    public final AtomicReference<Connections> latestConnections = new AtomicReference<>(null);
    /** Where connection lists go: the connections stream. */
    public final StreamOut connectionsOut = new StreamOut(7);

    /** One outbound as {tag, type, urlTestDelay, urlTestTime, endpointState}. */
    public static Map outboundToMap(OutboundGroupItem item) {
        String endpointState = item.getEndpointState();
        return MapUtils.mapOf(new ValuePair("tag", item.getTag()), new ValuePair("type", item.getType()),
                new ValuePair("urlTestDelay", item.getURLTestDelay()), new ValuePair("urlTestTime", item.getURLTestTime()),
                new ValuePair("endpointState", endpointState != null ? endpointState : ""));
    }

    /** The connections as a list of maps, the shape the connections stream sends. */
    public static List encodeConnections(Connections connections) {
        ArrayList out = new ArrayList();
        ConnectionIterator it = connections.iterator();
        while (it != null && it.hasNext()) {
            Connection c = it.next();
            if (c == null) {
                continue;
            }
            out.add(MapUtils.mapOf(new ValuePair("id", c.getID()), new ValuePair("inbound", c.getInbound()),
                    new ValuePair("network", c.getNetwork()), new ValuePair("destination", c.getDestination()),
                    new ValuePair("domain", c.getDomain()), new ValuePair("outbound", c.getOutbound()),
                    new ValuePair("outboundType", c.getOutboundType()), new ValuePair("rule", c.getRule()),
                    new ValuePair("uplinkTotal", c.getUplinkTotal()), new ValuePair("downlinkTotal", c.getDownlinkTotal()),
                    new ValuePair("createdAt", c.getCreatedAt()), new ValuePair("closedAt", c.getClosedAt())));
        }
        return out;
    }

    // ---- stopping sessions (the names are the ones BoxCommandTask calls for its kinds 1 to 4) ----

    /** Kind 1: ends the Tailscale status subscription and drops its client. */
    public final void startStatusClient() {
        tailscaleGeneration.incrementAndGet();
        closeQuietly(tailscaleSubscription.getAndSet(null));
        AppLog.disconnectClient(tailscaleClient, "stopTailscaleStatus");
    }

    /** Kind 2: ends the Tailscale ping and drops its client. */
    public final void stopStatusClient() {
        pingGeneration.incrementAndGet();
        cancelPing(pendingPing);
        AppLog.disconnectClient(pingClient, "stopTailscalePing");
    }

    /** Kind 3: ends the running connection test; its late callbacks are dropped. */
    public final void startProfiler() {
        generationCounter.incrementAndGet();
        Object session = connectionTestSessionRef.getAndSet(null);
        if (session instanceof ConnectionTestSession) {
            try {
                ((ConnectionTestSession) session).cancel();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Kind 4: ends the Taildrop inbox subscription and drops its client. */
    public final void stopProfiler() {
        taildropGeneration.incrementAndGet();
        closeQuietly(taildropSubscription.getAndSet(null));
        AppLog.disconnectClient(taildropClient, "stopTaildropInbox");
    }

    /** Makes sure the core library is set up before a client is made. */
    public final void ensureReady() {
        AppContextUtils.ensureInitialized();
    }

    /** Closes a libbox subscription or session of any kind; failures are ignored. */
    public static void closeQuietly(Object session) {
        try {
            if (session instanceof TailscaleStatusSubscription) {
                ((TailscaleStatusSubscription) session).close();
            } else if (session instanceof TaildropInboxSubscription) {
                ((TaildropInboxSubscription) session).close();
            } else if (session instanceof TailscalePingSession) {
                ((TailscalePingSession) session).close();
            } else if (session instanceof ConnectionTestSession) {
                ((ConnectionTestSession) session).cancel();
            }
        } catch (Throwable ignored) {
        }
    }

    // Taildrop inbox stream state.
    public final AtomicReference<CommandClient> taildropClient = new AtomicReference<>(null);
    public final AtomicReference<TaildropInboxSubscription> taildropSubscription = new AtomicReference<>(null);
    public final AtomicInteger taildropGeneration = new AtomicInteger(0);

    // ---- Tailscale, Taildrop, WireGuard ----

    /** The status of the Tailscale endpoint tag (all endpoints for an empty tag); null if none. */
    public final Object getTailscaleStatus(String tag) {
        List all = OpenConnectManager.tailscaleSnapshot(3000L);
        if (all == null || tag == null || tag.length() == 0) {
            return all;
        }
        for (Object item : all) {
            if (item instanceof Map && tag.equals(((Map) item).get("tag"))) {
                return item;
            }
        }
        return null;
    }

    /** Logs the endpoint in with an auth key; null on success, else {error, message}. */
    public final Map tailscaleLogin(String tag, String authKey) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            cc.tailscaleLogin(tag != null ? tag : "", authKey != null ? authKey : "");
            return null;
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    /** Uses the peer stableId as exit node (empty for none); null on success, else the error text. */
    public final String setTailscaleExitNode(String tag, String stableId) {
        CommandClient cc = client();
        if (cc == null) {
            return "no command client";
        }
        try {
            cc.setTailscaleExitNode(tag != null ? tag : "", stableId != null ? stableId : "");
            return null;
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "setTailscaleExitNode failed");
            return e.getMessage() != null ? e.getMessage() : "failed";
        }
    }

    /** Deletes a received file in the core; null on success, else the error text. */
    public final String taildropDelete(String tag, String name) {
        return AppLog.deleteTaildropFile(client(), name, tag);
    }

    /** Cancels a file still being received; null on success, else the error text. */
    public final String taildropCancelReceiving(String tag, String senderId, String name) {
        return AppLog.cancelTaildropReceiving(client(), tag, name, senderId);
    }

    /** Marks the endpoint's received files as seen; null on success, else the error text. */
    public final String taildropMarkRead(String tag) {
        CommandClient cc = client();
        if (cc == null) {
            return "no command client";
        }
        try {
            cc.markTaildropRead(tag != null ? tag : "");
            return null;
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "markTaildropRead failed");
            return e.getMessage() != null ? e.getMessage() : "failed";
        }
    }

    /** The WireGuard endpoint's state and peers as a map, or {error, message}. */
    public final Map getWireGuardStatus(String tag) {
        CommandClient cc = client();
        if (cc == null) {
            return BgCommandMethods.noClientResult();
        }
        try {
            return JsonMaps.toMap(new JSONObject(cc.getWireGuardStatus(tag != null ? tag : "")));
        } catch (Throwable e) {
            return errorResult(e);
        }
    }

    // ---- diagnostics ----

    /**
     * Runs one connection test of link (through the inbound tag, tun-in when empty) and waits for
     * it, at most timeoutMs (30 s when 0); the report map of ConnectionTester.buildReport.
     */
    public final Map connectionTestOnce(String link, List headers, int maxBytes, int timeoutMs, String tag, String userAgent) {
        CommandClient cc = client();
        if (cc == null) {
            return MapUtils.singletonMapOf(new ValuePair("error", "no command client"));
        }
        try {
            ConnectionTester tester = runConnectionTest(cc, link, "", tag, headers, userAgent, maxBytes, timeoutMs);
            return tester.buildReport(true);
        } catch (Throwable e) {
            String message = e.getMessage();
            return MapUtils.singletonMapOf(new ValuePair("error", message != null ? message : "connection test failed"));
        }
    }

    /**
     * Starts a connection test on cc with a fresh ConnectionTester as its handler and waits until
     * the result or an error arrived or the time is up; the session is cancelled afterwards.
     */
    public static ConnectionTester runConnectionTest(CommandClient cc, String link, String packageName, String inbound,
                                                     List headers, String userAgent, int maxBytes, int timeoutMs) throws InterruptedException {
        ConnectionTester tester = new ConnectionTester();
        CountDownLatch done = new CountDownLatch(1);
        tester.target = done;
        tester.collector = new ConcurrentHashMap<Integer, StageRecord>();
        tester.queue = new ConcurrentLinkedQueue<Integer>();
        tester.scope = new AtomicReference<CompletedInfo>(null);
        tester.sink = new AtomicReference<String>(null);
        ConnectionTestRequest request = Libbox.newConnectionTestRequest();
        request.setLink(link != null ? link : "");
        request.setPackageName(packageName == null || packageName.length() == 0 ? "lxbox.connection-test.any-app" : packageName);
        request.setInbound(inbound == null || inbound.length() == 0 ? "tun-in" : inbound);
        request.setAppDNS(true);
        HTTPHeaders httpHeaders = AppLog.buildHttpHeaders(userAgent, headers != null ? headers : EmptyList.INSTANCE);
        if (httpHeaders != null) {
            request.setHeaders(httpHeaders);
        }
        if (maxBytes > 0) {
            request.setMaxBytes(maxBytes);
        }
        ConnectionTestSession session = cc.startConnectionTest(request, tester);
        try {
            done.await(timeoutMs > 0 ? timeoutMs : 30000L, TimeUnit.MILLISECONDS);
        } finally {
            closeQuietly(session);
        }
        return tester;
    }

    /**
     * Runs a network quality test through the outbound tag as the new current run (an earlier one
     * is ended) and waits for its outcome, at most the runtime plus 10 s; progress goes to the
     * network quality stream meanwhile. The result map, or {error}.
     */
    public final Object networkQualityTest(int maxRuntimeSeconds, String configUrl, String tag) {
        CommandClient cc = client();
        if (cc == null) {
            return MapUtils.singletonMapOf(new ValuePair("error", "no command client"));
        }
        NetworkQualityBridge.stop();
        NetworkQualityRun run = NetworkQualityBridge.begin();
        NetworkQualityTestSession session = null;
        try {
            session = cc.startNetworkQualityTest(configUrl != null ? configUrl : "", tag != null ? tag : "", maxRuntimeSeconds,
                    NetworkQualityBridge.handlerFor(run));
            Map outcome = run.await((Math.max(1, maxRuntimeSeconds) + 10) * 1000L);
            return outcome != null ? outcome : MapUtils.singletonMapOf(new ValuePair("error", "timeout"));
        } catch (Throwable e) {
            String message = e.getMessage();
            return MapUtils.singletonMapOf(new ValuePair("error", message != null ? message : "network quality test failed"));
        } finally {
            NetworkQualityBridge.current.compareAndSet(run, null);
            if (session != null) {
                try {
                    session.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // ---- connection test events ----

    /** A connection test result as the connection_test stream sends it. */
    public static Map testResultToMap(BoxService service, ConnectionTestResult result) {
        ArrayList findings = new ArrayList();
        ConnectionTestFindingIterator it = result.findings();
        while (it != null && it.hasNext()) {
            ConnectionTestFinding finding = it.next();
            if (finding != null && finding.code() != null) {
                findings.add(finding.code());
            }
        }
        String error = result.errorMessage();
        return MapUtils.mapOf(new ValuePair("event", "result"), new ValuePair("error", error != null ? error : ""),
                new ValuePair("root_cause", result.rootCause()), new ValuePair("http_status", result.httpStatus()),
                new ValuePair("elapsed_ms", result.elapsedMs()), new ValuePair("findings", findings));
    }

    /** One stage of a connection test as the connection_test stream sends it. */
    public static Map testStageToMap(BoxService service, ConnectionTestStage stage) {
        ArrayList attrs = new ArrayList();
        ConnectionTestAttrIterator it = stage.attrs();
        while (it != null && it.hasNext()) {
            ConnectionTestAttr attr = it.next();
            if (attr == null) {
                continue;
            }
            String key = attr.key();
            String value = attr.value();
            attrs.add(MapUtils.mapOf(new ValuePair("key", key != null ? key : ""), new ValuePair("value", value != null ? value : "")));
        }
        String kind = stage.kind();
        String subject = stage.subject();
        String error = stage.errorMessage();
        return MapUtils.mapOf(new ValuePair("event", "stage"), new ValuePair("id", stage.id()), new ValuePair("parent", stage.parent()),
                new ValuePair("kind", kind != null ? kind : ""), new ValuePair("subject", subject != null ? subject : ""),
                new ValuePair("result", stage.result()), new ValuePair("error", error != null ? error : ""),
                new ValuePair("attrs", attrs));
    }

    /** Stops the session held in ref (a Tailscale ping, or any other session), if any. */
    public static void cancelPing(AtomicReference ref) {
        closeQuietly(ref.getAndSet(null));
    }

    // ---- The stop sequence (StopSequenceCoroutine, StopCoroutine, StopWatchdog) ----

    /** The VPN service this tunnel runs in; the stop stages act on it. */
    public volatile com.zallabex.lxbox.vpn.BoxVpnService androidService;
    /** The start generation a running stop began under; finish compares it with the current. */
    public volatile int stopToken;

    /** True once the VPN service is gone (destroyed or replaced by a newer instance). */
    public final boolean getDestroyed() {
        com.zallabex.lxbox.vpn.BoxVpnService service = androidService;
        return service == null || com.zallabex.lxbox.vpn.BoxVpnService.instance != service;
    }

    /** The service's current start. */
    public final StartInfo getCurrentStart() {
        return androidService.viewModel.startInfo;
    }

    public final void closeFileDescriptor() {
        androidService.closeTun();
    }

    public final void closeCommandServer(StopWatchdog watchdog) {
        running = false;
        androidService.closeCommandServer();
    }

    /** The last stage, on the main thread: report Stopped, then stop the service if still ours. */
    public final void finishTeardown(StopWatchdog watchdog) {
        androidService.finishStop(null);
        new StopSequenceCoroutine(this, watchdog, stopToken).finish();
    }

    /** One line for the stop trace: lifecycle state, current start, whether the core runs. */
    public static String describeState(BoxService service) {
        com.zallabex.lxbox.vpn.BoxVpnService vpn = service.androidService;
        StatusViewModel model = vpn.viewModel;
        return "state=" + model.state + " " + model.startInfo + " core=" + (model.commandServer.get() != null ? "running" : "closed")
                + " stopToken=" + service.stopToken + " destroyed=" + service.getDestroyed();
    }

    /**
     * A stage outlived its limit: the core is blocked and cannot be unloaded, so it is given up
     * on. Waits (up to 5 s) for the dump, then marks the core abandoned, so that the :bg process
     * exits once the tunnel is down and a later start gets a fresh core.
     */
    public static void handleStuckStop(BoxService service, StopWatchdog watchdog) {
        try {
            watchdog.getLatch().await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        watchdog.log("stop stuck: core abandoned", true);
        BgLifecycle.abandoned = true;
        BgLifecycle.INSTANCE.schedule(service.context, 0L, false);
    }

    /** The tunnel's BoxService for a stop: the running one, or a fresh one when none was made. */
    private static BoxService forStop(com.zallabex.lxbox.vpn.BoxVpnService vpn) {
        Object held = BoxServiceHolder.serviceHolder.service;
        BoxService service = held instanceof BoxService ? (BoxService) held : new BoxService(vpn.getApplicationContext());
        service.androidService = vpn;
        service.stopToken = vpn.viewModel.startInfo.generation;
        vpn.stopSubscriptions();
        return service;
    }

    private static StopWatchdog watchdogFor(com.zallabex.lxbox.vpn.BoxVpnService vpn, String tag) {
        return new StopWatchdog(tag + "#" + vpn.viewModel.startInfo.generation, vpn.getFilesDir(), new DispatchPairFunction(vpn.viewModel));
    }

    /**
     * The orderly stop (performStop, on the core lane): runs StopSequenceCoroutine and returns
     * when its stages have finished or been given up on.
     */
    public static void stopInOrder(com.zallabex.lxbox.vpn.BoxVpnService vpn, String reason) {
        BoxService service = forStop(vpn);
        StopSequenceCoroutine sequence = new StopSequenceCoroutine(service, watchdogFor(vpn, reason), service.stopToken);
        runStop(sequence::execute);
    }

    /**
     * The forced stop after a core call outran its limit (StatusViewModel.stopWithMessage): runs
     * StopCoroutine, 2 s a stage, then reports Stopped with reason as the error.
     */
    public static void stopNow(com.zallabex.lxbox.vpn.BoxVpnService vpn, String reason, boolean fromCore) {
        BoxService service = forStop(vpn);
        StopCoroutine stop = new StopCoroutine(watchdogFor(vpn, "forced"), service, reason, fromCore, service.stopToken);
        runStop(stop::execute);
        vpn.viewModel.handler.post(() -> vpn.finishStop(reason));
    }

    private static void runStop(kotlin.jvm.functions.Function1<kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> body) {
        try {
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, cont) -> body.invoke(cont));
        } catch (Throwable e) {
            Log.e("BoxService", "[vpn] stop sequence failed", e);
        }
    }
}
