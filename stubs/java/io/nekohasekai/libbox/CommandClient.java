/*
 * Stands in for the gomobile binding's CommandClient: the app's side of the command channel to the
 * core in this process. connect() needs a started CommandServer; after it, the handler receives the
 * streams that the options ask for (status, groups, outbounds, connections, DNS queries, logs),
 * sent when they change (status at every interval). The calls act on the running service and throw
 * "rpc error: ..." while none runs; what the stand-in cannot do (protocols other than direct, socks
 * and http) answers with an error. Tailscale and Taildrop calls go to the core's Tailnet, OpenConnect
 * calls to its OpenConnectServer; their subscriptions receive an update after each change.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private volatile CommandServer server;
    private volatile Thread streamer;

    public CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options == null ? new CommandClientOptions() : options;
    }

    public void connect() {
        CommandServer s = CommandServer.current;
        if (s == null) {
            throw new IllegalStateException("rpc error: dial command server: not started");
        }
        server = s;
        s.clients.add(this);
        if (handler != null) {
            handler.connected();
            if (!options.commands.isEmpty()) {
                Thread t = new Thread(this::stream, "libbox-command-client");
                t.setDaemon(true);
                streamer = t;
                t.start();
            }
        }
    }

    public void disconnect() {
        CommandServer s = server;
        if (s != null) {
            s.clients.remove(this);
        }
        server = null;
        Thread t = streamer;
        streamer = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Called when the server closes under a connected client. */
    void dropped(String message) {
        boolean was = server != null;
        disconnect();
        if (was && handler != null) {
            try {
                handler.disconnected(message);
            } catch (Throwable ignored) {
            }
        }
    }

    private Core core() {
        CommandServer s = server;
        if (s == null) {
            throw new IllegalStateException("rpc error: client not connected");
        }
        Core c = s.core;
        if (c == null) {
            throw new IllegalStateException("rpc error: service not started");
        }
        return c;
    }

    /** Sends each asked-for stream while connected; a throwing handler does not stop it. */
    private void stream() {
        Core last = null;
        long groups = -1, outbounds = -1, conns = -1, logs = 0, dns = 0;
        long interval = Math.max(100, options.statusInterval / 1_000_000L);
        while (streamer == Thread.currentThread()) {
            CommandServer s = server;
            Core core = s == null ? null : s.core;
            if (core != last) {
                last = core;
                groups = outbounds = conns = -1;
                logs = dns = 0;
            }
            if (core != null) {
                try {
                    if (options.commands.contains(Libbox.CommandStatus)) {
                        handler.writeStatus(core.status());
                    }
                    long gv = core.groupsVersion.get();
                    if (options.commands.contains(Libbox.CommandGroup) && gv != groups) {
                        groups = gv;
                        handler.writeGroups(Iterators.groups(core.groups()));
                    }
                    if (options.commands.contains(Libbox.CommandOutbounds) && gv != outbounds) {
                        outbounds = gv;
                        handler.writeOutbounds(Iterators.groupItems(core.outbounds()));
                    }
                    long cv = core.connectionsVersion.get();
                    if (options.commands.contains(Libbox.CommandConnections) && cv != conns) {
                        conns = cv;
                        ConnectionEvents ev = new ConnectionEvents();
                        ev.reset = true;
                        synchronized (core.connections) {
                            ev.items.addAll(core.connections);
                        }
                        handler.writeConnectionEvents(ev);
                    }
                    if (options.commands.contains(Libbox.CommandDNSQuery)) {
                        List<DnsQuery> fresh;
                        synchronized (core.dnsQueries) {
                            long count = core.dnsCount.get();
                            fresh = Core.since(core.dnsQueries, count, dns);
                            dns = count;
                        }
                        for (DnsQuery q : fresh) {
                            if (!options.dnsIncludeAnswers && !q.answers.isEmpty()) {
                                DnsQuery bare = new DnsQuery();
                                bare.domain = q.domain;
                                bare.queryType = q.queryType;
                                bare.error = q.error;
                                bare.time = q.time;
                                bare.durationMs = q.durationMs;
                                q = bare;
                            }
                            handler.writeDNSQuery(q);
                        }
                    }
                    if (options.commands.contains(Libbox.CommandLog)) {
                        List<LogEntry> fresh;
                        synchronized (core.logs) {
                            long count = core.logCount.get();
                            fresh = Core.since(core.logs, count, logs);
                            logs = count;
                        }
                        if (!fresh.isEmpty()) {
                            handler.writeLogs(Iterators.logs(fresh));
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- groups, outbounds, connections ----

    public OutboundGroupIterator getGroups() {
        return Iterators.groups(core().groups());
    }

    public OutboundGroup getGroup(String tag) {
        return core().group(tag);
    }

    public OutboundGroupItemIterator getOutbounds() {
        return Iterators.groupItems(core().outbounds());
    }

    public void selectOutbound(String groupTag, String outboundTag) {
        core().select(groupTag, outboundTag);
    }

    /** Tests every member of the group, and returns when the tests are done. */
    public void urlTest(String groupTag) {
        core().urlTestGroup(groupTag);
    }

    public void closeConnection(String id) {
        if (!core().closeConnection(id)) {
            throw new IllegalArgumentException("connection not found: " + id);
        }
    }

    public void closeConnections() {
        core().closeAll();
    }

    /** The route rules and then the DNS rules of the config, with their hit counters. */
    public RuleIterator getRules() {
        return Iterators.rules(core().rules());
    }

    public ConfigContent getEffectiveConfig() {
        ConfigContent c = new ConfigContent();
        c.content = core().config.text;
        return c;
    }

    /** The config text the running service was started with. */
    public ConfigContent getRunningConfig() {
        ConfigContent c = new ConfigContent();
        c.content = core().config.text;
        return c;
    }

    public ConfigContent getOutboundConfig(String tag) {
        ConfigContent c = new ConfigContent();
        c.content = core().config.outboundJson(tag);
        return c;
    }

    // ---- network ----

    public GetURLResult getURLViaOutbound(String tag, String link, int timeoutMs, int maxBytes, HTTPHeaders headers) throws Exception {
        return UrlFetch.fetch(core(), tag, link, timeoutMs, maxBytes, headers);
    }

    public ConnectionTestSession startConnectionTest(ConnectionTestRequest request, ConnectionTestHandler handler) {
        return ConnectionTestWorker.start(core(), request, handler);
    }

    public STUNTestSession startSTUNTestWithStages(String server, String outboundTag, STUNTestStagesHandler handler) {
        return StunTestWorker.start(core(), server, outboundTag, handler);
    }

    public NetworkQualityTestSession startNetworkQualityTest(String configURL, String outboundTag, int maxRuntimeSeconds, NetworkQualityTestHandler handler) {
        return NetworkQualityWorker.start(core(), configURL, outboundTag, maxRuntimeSeconds, handler);
    }

    // ---- Tailscale and Taildrop: the core's Tailnet ----

    private List<String> endpointsOfType(Core core, String type) {
        List<String> out = new ArrayList<>();
        for (String tag : core.config.outbounds.keySet()) {
            if (Boolean.TRUE.equals(core.config.isEndpoint.get(tag)) && core.config.type(tag).equals(type)) {
                out.add(tag);
            }
        }
        return out;
    }

    private void requireEndpoint(Core core, String tag, String type) {
        if (!endpointsOfType(core, type).contains(tag)) {
            throw new IllegalArgumentException(type + " endpoint not found: " + tag);
        }
    }

    /** Sends the status of every Tailscale endpoint of the config now and after each change. */
    public TailscaleStatusSubscription subscribeTailscaleStatus(TailscaleStatusHandler handler) {
        return core().tailnet.subscribe(handler);
    }

    public void tailscaleLogout(String tag) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.logout(tag);
    }

    public TaildropInboxSubscription subscribeTaildropInbox(String tag, TaildropInboxHandler handler) {
        Core core = core();
        if (!endpointsOfType(core, "tailscale").contains(tag)) {
            AtomicBoolean open = new AtomicBoolean(true);
            deliver(open, () -> handler.onError("tailscale endpoint not found: " + tag));
            return new TaildropInboxSubscription(() -> open.set(false));
        }
        return core.tailnet.subscribeInbox(tag, handler);
    }

    /** Sends the file at path to the peer peerID of the tag's Tailscale endpoint under name. */
    public void sendTaildropFile(String tag, String peerID, String path, String name, TaildropSendHandler handler) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.send(tag, peerID, path, name, handler);
    }

    public void deleteTaildropFile(String name, String tag) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        java.io.File dir = core.tailnet.inboxDir(tag);
        if (dir == null || name.contains("/") || !new java.io.File(dir, name).isFile() || !new java.io.File(dir, name).delete()) {
            throw new IllegalArgumentException("taildrop file not found: " + name);
        }
        core.tailnet.changed();
    }

    public void cancelTaildropReceiving(String tag, String name, String from) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.cancelReceiving(tag, name, from);
    }

    public void tailscaleLogin(String tag, String authKey) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.login(tag, authKey);
    }

    public void setTailscaleExitNode(String tag, String stableID) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.setExitNode(tag, stableID);
    }

    /** Marks the received files of an endpoint as seen. */
    public void markTaildropRead(String tag) {
        Core core = core();
        requireEndpoint(core, tag, "tailscale");
        core.tailnet.markRead(tag);
    }

    /** Pings the peer with the Tailscale IP peerIP once, and reports the round trip or the error. */
    public TailscalePingSession startTailscalePing(String tag, String peerIP, TailscalePingHandler handler) {
        Core core = core();
        AtomicBoolean open = new AtomicBoolean(true);
        if (!endpointsOfType(core, "tailscale").contains(tag)) {
            deliver(open, () -> handler.onError("tailscale endpoint not found: " + tag));
        } else {
            deliver(open, () -> {
                TailscalePingResult result;
                try {
                    result = core.tailnet.ping(tag, peerIP);
                } catch (Exception e) {
                    handler.onError(e.getMessage());
                    return;
                }
                handler.onPingResult(result);
            });
        }
        return new TailscalePingSession(() -> open.set(false));
    }

    /**
     * The state of a WireGuard endpoint as JSON: the stand-in speaks no WireGuard, so it is never
     * up (down, asleep or disabled) and its peers (from the config) have no handshake and no traffic.
     */
    public String getWireGuardStatus(String tag) throws Exception {
        Core core = core();
        if (!core.config.outbounds.containsKey(tag) || !core.config.type(tag).equals("wireguard")) {
            throw new IllegalArgumentException("wireguard endpoint not found: " + tag);
        }
        org.json.JSONObject o = core.config.outbounds.get(tag);
        org.json.JSONArray peers = new org.json.JSONArray();
        org.json.JSONArray declared = o.optJSONArray("peers");
        for (int i = 0; declared != null && i < declared.length(); i++) {
            org.json.JSONObject p = declared.optJSONObject(i);
            if (p == null) {
                continue;
            }
            org.json.JSONObject peer = new org.json.JSONObject();
            peer.put("public_key", p.optString("public_key", ""));
            peer.put("endpoint", p.optString("address", "") + (p.has("port") ? ":" + p.optInt("port") : ""));
            peer.put("last_handshake", 0);
            peer.put("rx_bytes", 0);
            peer.put("tx_bytes", 0);
            peers.put(peer);
        }
        org.json.JSONObject st = new org.json.JSONObject();
        st.put("tag", tag);
        st.put("state", core.endpointState(tag));
        st.put("peers", peers);
        return st.toString();
    }

    // ---- OpenConnect: the core's OpenConnectServer ----

    /** Sends the status of every OpenConnect endpoint of the config now and after each change. */
    public OpenConnectStatusSubscription subscribeOpenConnectStatus(OpenConnectStatusHandler handler) {
        return core().openConnect.subscribe(handler);
    }

    public void submitOpenConnectAuthResponse(String tag, String challengeID, OpenConnectAuthFormResponse response) {
        Core core = core();
        requireEndpoint(core, tag, "openconnect");
        core.openConnect.submit(tag, challengeID, response.values.values);
    }

    public void cancelOpenConnectAuthChallenge(String tag, String challengeID) {
        Core core = core();
        requireEndpoint(core, tag, "openconnect");
        core.openConnect.cancel(tag, challengeID);
    }

    // ---- one-shot calls of the app's cc* methods (outbound test, pool, DNS, endpoints, impair) ----

    /** Tests one outbound (or a group's current choice) against link, or the default test URL. */
    public int urlTestOutbound(String tag, String link, int timeoutMs) throws Exception {
        Core core = core();
        if (!core.config.outbounds.containsKey(tag)) {
            throw new IllegalArgumentException("outbound not found: " + tag);
        }
        return core.urlTest(tag, link == null || link.isEmpty() ? Core.DEFAULT_TEST_URL : link, timeoutMs > 0 ? timeoutMs : 5000);
    }

    /**
     * The member pool of a group: one slot per member with its last delay and the connections open
     * through it. The stand-in never shifts, marks, freezes or quarantines members.
     */
    public PoolState getPool(String groupTag) {
        Core core = core();
        if (!core.config.isGroup(groupTag)) {
            throw new IllegalArgumentException("group not found: " + groupTag);
        }
        List<PoolSlot> slots = new ArrayList<>();
        int index = 0;
        for (String member : core.config.members(groupTag)) {
            PoolSlot slot = new PoolSlot();
            slot.setSlot(index++);
            slot.setTag(member);
            slot.setDelay(core.delay(member));
            slot.setQuarantined(false);
            int open = 0;
            // Connections are counted on the outbound that carries the member's traffic.
            String leaf = core.leaf(member);
            synchronized (core.connections) {
                for (Connection c : core.connections) {
                    if (c.closedAt == 0 && leaf.equals(c.outbound)) {
                        open++;
                    }
                }
            }
            slot.setConnections(open);
            slot.setConfirmedFailures(0);
            slots.add(slot);
        }
        PoolState state = new PoolState();
        ProxyFields.setObject(state.refnum, "slots", slots);
        return state;
    }

    /** The stand-in resolves through the system resolver and keeps no cache; clearing is logged. */
    public void clearDNSCache() {
        core().log(Libbox.LogLevelInfo, "dns: cache cleared");
    }

    /** The tags of the DNS servers of the running config. */
    public StringIterator getDNSGroups() {
        return Iterators.strings(new ArrayList<>(core().config.dnsServers.keySet()));
    }

    /** Turns an endpoint of the config on or off and returns its new state. */
    public String setEndpointEnabled(String tag, boolean enabled) {
        Core core = core();
        if (!Boolean.TRUE.equals(core.config.isEndpoint.get(tag))) {
            throw new IllegalArgumentException("endpoint not found: " + tag);
        }
        String state = enabled ? "enabled" : "disabled";
        endpointStates(core).put(tag, state);
        core.groupsVersion.incrementAndGet();
        core.log(Libbox.LogLevelInfo, "endpoint[" + tag + "]: " + state);
        return state;
    }

    /** The impairment of an outbound: {"tag", "active", "schedule", "start", "repeat"} as JSON. */
    public ImpairStatus getImpairStatus(String tag) throws Exception {
        Core core = core();
        requireOutbound(core, tag);
        return impairStatus(tag, impairs(core).get(tag));
    }

    /** Applies one impairment entry (for example {"delay_ms":200,"loss":0.05}) now; empty clears it. */
    public ImpairStatus setImpair(String tag, String entry) throws Exception {
        Core core = core();
        requireOutbound(core, tag);
        // A schedule set earlier stays; only the entry applied now changes.
        org.json.JSONObject prev = impairs(core).get(tag);
        org.json.JSONObject st = prev == null ? new org.json.JSONObject() : new org.json.JSONObject(prev.toString());
        st.remove("active");
        if (entry != null && !entry.trim().isEmpty()) {
            st.put("active", new org.json.JSONObject(entry));
        }
        if (st.length() == 0) {
            impairs(core).remove(tag);
        } else {
            impairs(core).put(tag, st);
        }
        core.log(Libbox.LogLevelInfo, "impair[" + tag + "]: " + (st.length() == 0 ? "cleared" : entry));
        return impairStatus(tag, st.length() == 0 ? null : st);
    }

    /** Schedules impairment entries (a JSON array) from start, repeating as repeat says. */
    public ImpairStatus scheduleImpair(String tag, String entries, String start, String repeat) throws Exception {
        Core core = core();
        requireOutbound(core, tag);
        // The entry applied now (setImpair) stays; the schedule is replaced.
        org.json.JSONObject prev = impairs(core).get(tag);
        org.json.JSONObject st = new org.json.JSONObject();
        if (prev != null && prev.has("active")) {
            st.put("active", prev.get("active"));
        }
        st.put("schedule", new org.json.JSONArray(entries == null || entries.isEmpty() ? "[]" : entries));
        st.put("start", start == null ? "" : start);
        st.put("repeat", repeat == null ? "" : repeat);
        impairs(core).put(tag, st);
        core.log(Libbox.LogLevelInfo, "impair[" + tag + "]: scheduled " + st.getJSONArray("schedule").length() + " entries");
        return impairStatus(tag, st);
    }

    private static void requireOutbound(Core core, String tag) {
        if (!core.config.outbounds.containsKey(tag)) {
            throw new IllegalArgumentException("outbound not found: " + tag);
        }
    }

    private static ImpairStatus impairStatus(String tag, org.json.JSONObject st) throws Exception {
        org.json.JSONObject out = new org.json.JSONObject();
        out.put("tag", tag);
        out.put("active", st == null ? org.json.JSONObject.NULL : st.opt("active") == null ? org.json.JSONObject.NULL : st.opt("active"));
        out.put("schedule", st == null || st.optJSONArray("schedule") == null ? new org.json.JSONArray() : st.optJSONArray("schedule"));
        out.put("start", st == null ? "" : st.optString("start", ""));
        out.put("repeat", st == null ? "" : st.optString("repeat", ""));
        ImpairStatus status = new ImpairStatus();
        status.setContent(out.toString());
        return status;
    }

    /** The running core's endpoint states set through setEndpointEnabled, and impairments by tag. */
    private static java.util.Map<String, String> endpointStates(Core core) {
        return core.endpointStates;
    }

    private static java.util.Map<String, org.json.JSONObject> impairs(Core core) {
        return core.impairs;
    }

    /** Runs a subscription callback on its own thread, unless the subscription closed first. */
    private static void deliver(AtomicBoolean open, Runnable r) {
        Thread t = new Thread(() -> {
            if (open.get()) {
                try {
                    r.run();
                } catch (Throwable ignored) {
                }
            }
        }, "libbox-subscription");
        t.setDaemon(true);
        t.start();
    }
}
