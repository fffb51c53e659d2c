/*
 * Part of the stand-in for the Go core: the running service that CommandServer starts from a config.
 * It keeps what the config declares and what happened since: group selections, URL test delays,
 * the connections and name lookups it made itself (URL fetches, tests), rule hits, traffic counters
 * and its log. Routing follows the config's route rules (domain, domain_suffix, domain_keyword,
 * domain_regex, ip_cidr, port, network, package_name, inbound; rules it cannot judge, such as
 * rule sets, do not match) and the groups' selections. Traffic goes over real sockets: direct
 * outbounds connect straight, socks and http outbounds through java.net.Proxy; other protocols are
 * not spoken, and asking for one is an error. An outbound's active impairment (delay_ms, loss)
 * applies to URL tests and fetches through it; closing a connection closes its socket. Its
 * tailscale endpoints form a Tailnet, its openconnect endpoints sign in at an OpenConnectServer.
 */
package io.nekohasekai.libbox;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class Core {
    /** Set by Libbox.setup; read for the log level. */
    static volatile SetupOptions setup;

    static final String DEFAULT_TEST_URL = "https://www.gstatic.com/generate_204";

    final CoreConfig config;
    /** Selector choices, and the member each urltest group uses now. */
    final Map<String, String> selected = new ConcurrentHashMap<>();
    final Map<String, int[]> delays = new ConcurrentHashMap<>();
    final Map<String, Long> delayTimes = new ConcurrentHashMap<>();
    final Set<String> testing = ConcurrentHashMap.newKeySet();
    final Map<String, Long> lastCheck = new ConcurrentHashMap<>();
    /** Route rule index -> {matches, upload, download}. */
    final Map<Integer, long[]> ruleHits = new ConcurrentHashMap<>();
    final List<Connection> connections = Collections.synchronizedList(new ArrayList<>());
    final List<DnsQuery> dnsQueries = Collections.synchronizedList(new ArrayList<>());
    final List<LogEntry> logs = Collections.synchronizedList(new ArrayList<>());
    final AtomicLong uplinkTotal = new AtomicLong();
    final AtomicLong downlinkTotal = new AtomicLong();
    /** Bumped whenever groups or outbounds change, so streams know to send them again. */
    final AtomicLong groupsVersion = new AtomicLong();
    final AtomicLong connectionsVersion = new AtomicLong();
    /** How many log lines and lookups were ever added, so streams can send only the new ones. */
    final AtomicLong logCount = new AtomicLong();
    final AtomicLong dnsCount = new AtomicLong();
    private final AtomicLong connectionIds = new AtomicLong();
    volatile boolean paused;
    /** Endpoint states set through setEndpointEnabled, and the impairments of outbounds, by tag. */
    final Map<String, String> endpointStates = new ConcurrentHashMap<>();
    final Map<String, JSONObject> impairs = new ConcurrentHashMap<>();
    final Tailnet tailnet;
    final OpenConnectServer openConnect;

    Core(CoreConfig config) {
        this.config = config;
        tailnet = new Tailnet(this);
        openConnect = new OpenConnectServer(this);
        for (String tag : config.outbounds.keySet()) {
            JSONObject o = config.outbounds.get(tag);
            if (config.type(tag).equals("selector") && !o.optString("default", "").isEmpty()) {
                selected.put(tag, o.optString("default", ""));
            }
        }
        log(Libbox.LogLevelInfo, "service started: " + config.outbounds.size() + " outbounds/endpoints, "
                + config.routeRules.size() + " route rules, " + config.dnsServers.size() + " dns servers");
    }

    void log(int level, String message) {
        int max = setup != null && setup.logMaxLines > 0 ? (int) setup.logMaxLines : 3000;
        LogEntry e = new LogEntry();
        e.level = level;
        e.message = message;
        synchronized (logs) {
            logs.add(e);
            logCount.incrementAndGet();
            while (logs.size() > max) {
                logs.remove(0);
            }
        }
    }

    // ---- groups and outbounds ----

    /** The member a group uses now: the selector's choice, or the urltest group's fastest member. */
    String selectedOf(String group) {
        List<String> members = config.members(group);
        if (config.type(group).equals("selector")) {
            String s = selected.get(group);
            return s != null && members.contains(s) ? s : members.isEmpty() ? "" : members.get(0);
        }
        String now = selected.get(group);
        int tolerance = config.outbounds.get(group).optInt("tolerance", 50);
        String best = null;
        int bestDelay = Integer.MAX_VALUE;
        for (String m : members) {
            int d = delay(m);
            if (d > 0 && d < bestDelay) {
                best = m;
                bestDelay = d;
            }
        }
        if (best == null) {
            return now != null ? now : members.isEmpty() ? "" : members.get(0);
        }
        // The current member stays while it is within the tolerance of the fastest one.
        if (now != null && delay(now) > 0 && delay(now) <= bestDelay + tolerance) {
            return now;
        }
        selected.put(group, best);
        return best;
    }

    int delay(String tag) {
        int[] d = delays.get(tag);
        return d == null ? 0 : d[0];
    }

    /** Follows group selections down to the outbound that carries the traffic. */
    String leaf(String tag) {
        Set<String> seen = new java.util.HashSet<>();
        String t = tag;
        while (config.isGroup(t) && seen.add(t)) {
            t = selectedOf(t);
        }
        return t;
    }

    OutboundGroupItem item(String tag) {
        OutboundGroupItem it = new OutboundGroupItem();
        it.tag = tag;
        it.type = config.type(tag);
        it.urlTestDelay = delay(tag);
        Long time = delayTimes.get(tag);
        it.urlTestTime = time == null ? 0 : time;
        if (Boolean.TRUE.equals(config.isEndpoint.get(tag))) {
            it.endpointState = endpointState(tag);
        }
        return it;
    }

    /**
     * An endpoint's state in the core's words: disabled, asleep while the service is paused, up
     * while its tailnet node runs or its OpenConnect tunnel stands, else down (the stand-in
     * speaks no WireGuard).
     */
    String endpointState(String tag) {
        if ("disabled".equals(endpointStates.get(tag))) {
            return "disabled";
        }
        return paused ? "asleep" : tailnet.running(tag) || openConnect.connected(tag) ? "up" : "down";
    }

    /**
     * Applies the active impairment of each outbound from tag down to the one that carries the
     * traffic: waits its delay_ms, and loses the attempt with its loss probability.
     */
    void impair(String tag) throws Exception {
        Set<String> seen = new java.util.HashSet<>();
        for (String t = tag; seen.add(t); t = config.isGroup(t) ? selectedOf(t) : t) {
            JSONObject st = impairs.get(t);
            JSONObject active = st == null ? null : st.optJSONObject("active");
            if (active == null) {
                continue;
            }
            Thread.sleep(active.optLong("delay_ms", 0));
            if (Math.random() < active.optDouble("loss", 0)) {
                throw new java.net.SocketTimeoutException("impair[" + t + "]: lost");
            }
        }
    }

    OutboundGroup group(String tag) {
        if (!config.isGroup(tag)) {
            throw new IllegalArgumentException("group not found: " + tag);
        }
        JSONObject o = config.outbounds.get(tag);
        OutboundGroup g = new OutboundGroup();
        g.tag = tag;
        g.type = config.type(tag);
        g.selectable = g.type.equals("selector");
        g.selected = selectedOf(tag);
        for (String m : config.members(tag)) {
            g.items.add(item(m));
        }
        g.itemsTotal = g.items.size();
        if (g.type.equals("urltest")) {
            g.tolerance = o.optInt("tolerance", 50);
            g.intervalSeconds = CoreConfig.seconds(o.optString("interval", ""), 180);
        }
        g.checkRunning = testing.contains(tag);
        Long last = lastCheck.get(tag);
        g.lastCheckTime = last == null ? 0 : last;
        return g;
    }

    List<OutboundGroup> groups() {
        List<OutboundGroup> out = new ArrayList<>();
        for (String tag : config.outbounds.keySet()) {
            if (config.isGroup(tag)) {
                out.add(group(tag));
            }
        }
        return out;
    }

    List<OutboundGroupItem> outbounds() {
        List<OutboundGroupItem> out = new ArrayList<>();
        for (String tag : config.outbounds.keySet()) {
            out.add(item(tag));
        }
        return out;
    }

    void select(String group, String tag) {
        if (!config.type(group).equals("selector")) {
            throw new IllegalArgumentException("selector not found: " + group);
        }
        if (!config.members(group).contains(tag)) {
            throw new IllegalArgumentException("outbound not found in " + group + ": " + tag);
        }
        selected.put(group, tag);
        groupsVersion.incrementAndGet();
        log(Libbox.LogLevelInfo, "outbound/selector[" + group + "]: selected " + tag);
    }

    // ---- routing ----

    /** A routing decision: the matching rule (-1 for none), its action and the outbound. */
    static final class Route {
        int rule = -1;
        String action = "route";
        String outbound = "";
    }

    Route route(String host, int port, String network, String packageName, String inbound) {
        Route r = new Route();
        for (int i = 0; i < config.routeRules.size(); i++) {
            JSONObject rule = config.routeRules.get(i);
            if (!matches(rule, host, port, network, packageName, inbound)) {
                continue;
            }
            String action = rule.optString("action", "route");
            // Actions other than route and reject (sniff, resolve, ...) do not end the walk.
            if (!action.equals("route") && !action.startsWith("reject")) {
                continue;
            }
            r.rule = i;
            r.action = action;
            r.outbound = rule.optString("outbound", "");
            long[] hits = ruleHits.computeIfAbsent(i, k -> new long[3]);
            synchronized (hits) {
                hits[0]++;
            }
            return r;
        }
        r.outbound = config.finalOutbound;
        return r;
    }

    private static boolean matches(JSONObject rule, String host, int port, String network, String pkg, String inbound) {
        boolean any = false;
        boolean ok = true;
        String h = host.toLowerCase();
        java.util.Iterator<String> keys = rule.keys();
        while (keys.hasNext() && ok) {
            String key = keys.next();
            List<String> vals = CoreConfig.strings(rule.opt(key));
            boolean m = false;
            switch (key) {
                case "action":
                case "outbound":
                case "invert":
                    continue;
                case "domain":
                    for (String v : vals) m |= h.equals(v.toLowerCase());
                    break;
                case "domain_suffix":
                    for (String v : vals) {
                        String s = v.toLowerCase();
                        m |= h.equals(s.startsWith(".") ? s.substring(1) : s) || h.endsWith(s.startsWith(".") ? s : "." + s);
                    }
                    break;
                case "domain_keyword":
                    for (String v : vals) m |= h.contains(v.toLowerCase());
                    break;
                case "domain_regex":
                    // The pattern is compiled with java.util.regex, whose syntax differs in places
                    // from the Go regexp syntax the Go core uses, so a rule can match differently
                    // here than there.
                    for (String v : vals) m |= Pattern.compile(v).matcher(h).find();
                    break;
                case "ip_cidr":
                    for (String v : vals) m |= inCidr(host, v);
                    break;
                case "port": {
                    Object p = rule.opt(key);
                    if (p instanceof Number) {
                        m = ((Number) p).intValue() == port;
                    } else if (p instanceof org.json.JSONArray) {
                        org.json.JSONArray a = (org.json.JSONArray) p;
                        for (int i = 0; i < a.length(); i++) m |= a.optInt(i, -1) == port;
                    }
                    break;
                }
                case "network":
                    for (String v : vals) m |= v.equals(network);
                    break;
                case "package_name":
                    for (String v : vals) m |= v.equals(pkg);
                    break;
                case "inbound":
                    for (String v : vals) m |= v.equals(inbound);
                    break;
                default:
                    // A condition the stand-in cannot judge (rule sets, geo data, ...) never matches.
                    m = false;
            }
            any = true;
            ok = m;
        }
        boolean result = any && ok;
        return rule.optBoolean("invert", false) != result;
    }

    private static boolean inCidr(String host, String cidr) {
        try {
            if (!host.matches("[0-9.]+|[0-9a-fA-F:]+")) {
                return false;
            }
            int slash = cidr.indexOf('/');
            byte[] a = InetAddress.getByName(host).getAddress();
            byte[] n = InetAddress.getByName(slash < 0 ? cidr : cidr.substring(0, slash)).getAddress();
            if (a.length != n.length) {
                return false;
            }
            int bits = slash < 0 ? a.length * 8 : Integer.parseInt(cidr.substring(slash + 1));
            for (int i = 0; i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                if ((a[i / 8] & mask) != (n[i / 8] & mask)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** How traffic leaves through a (leaf) outbound, or why it cannot. */
    Proxy proxyFor(String leaf) {
        JSONObject o = config.outbounds.get(leaf);
        if (o == null) {
            throw new IllegalArgumentException("outbound not found: " + leaf);
        }
        String type = o.optString("type", "");
        switch (type) {
            case "direct":
                return Proxy.NO_PROXY;
            case "socks":
            case "http":
                return new Proxy(type.equals("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                        new InetSocketAddress(o.optString("server", ""), o.optInt("server_port", type.equals("socks") ? 1080 : 8080)));
            case "block":
                throw new IllegalStateException("outbound/block[" + leaf + "]: blocked");
            default:
                throw new IllegalStateException("outbound/" + type + "[" + leaf + "]: protocol not supported by the stand-in core");
        }
    }

    // ---- connections and lookups ----

    Connection open(String destination, String domain, String network, String outbound, String inbound, int rule) {
        Connection c = new Connection();
        c.id = Long.toString(connectionIds.incrementAndGet());
        c.destination = destination;
        c.domain = domain;
        c.network = network;
        c.outbound = outbound;
        c.outboundType = config.type(outbound);
        c.inbound = inbound;
        c.rule = rule < 0 ? "final" : rule + ": " + config.routeRules.get(rule).toString();
        c.createdAt = System.currentTimeMillis();
        synchronized (connections) {
            connections.add(c);
            // Closed connections are kept for a while, open ones always.
            while (connections.size() > 500 && connections.get(0).closedAt != 0) {
                connections.remove(0);
            }
        }
        connectionsVersion.incrementAndGet();
        return c;
    }

    void close(Connection c, long up, long down, int rule) {
        if (c.closedAt != 0) {
            return;
        }
        c.uplinkTotal += up;
        c.downlinkTotal += down;
        c.closedAt = System.currentTimeMillis();
        if (c.socket != null) {
            try {
                c.socket.close();
            } catch (java.io.IOException ignored) {
            }
        }
        uplinkTotal.addAndGet(up);
        downlinkTotal.addAndGet(down);
        long[] hits = rule < 0 ? null : ruleHits.get(rule);
        if (hits != null) {
            synchronized (hits) {
                hits[1] += up;
                hits[2] += down;
            }
        }
        connectionsVersion.incrementAndGet();
    }

    boolean closeConnection(String id) {
        synchronized (connections) {
            for (Connection c : connections) {
                if (c.id.equals(id) && c.closedAt == 0) {
                    close(c, 0, 0, -1);
                    return true;
                }
            }
        }
        return false;
    }

    int closeAll() {
        int n = 0;
        synchronized (connections) {
            for (Connection c : connections) {
                if (c.closedAt == 0) {
                    close(c, 0, 0, -1);
                    n++;
                }
            }
        }
        return n;
    }

    int openCount() {
        int n = 0;
        synchronized (connections) {
            for (Connection c : connections) {
                if (c.closedAt == 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Resolves a name (CommandServer.resolve: the system or the platform) and records the query. */
    InetAddress[] lookup(String host) throws java.net.UnknownHostException {
        long t0 = System.nanoTime();
        DnsQuery q = new DnsQuery();
        q.domain = host;
        q.queryType = "A/AAAA";
        q.time = System.currentTimeMillis();
        try {
            InetAddress[] all = CommandServer.resolve(config, host);
            StringBuilder sb = new StringBuilder();
            for (InetAddress a : all) {
                sb.append(sb.length() == 0 ? "" : "\n").append(a.getHostAddress());
            }
            q.answers = sb.toString();
            return all;
        } catch (java.net.UnknownHostException e) {
            q.error = "lookup " + host + ": " + (e.getMessage() == null ? "no such host" : e.getMessage());
            throw e;
        } finally {
            q.durationMs = (int) ((System.nanoTime() - t0) / 1_000_000);
            synchronized (dnsQueries) {
                dnsQueries.add(q);
                dnsCount.incrementAndGet();
                while (dnsQueries.size() > 500) {
                    dnsQueries.remove(0);
                }
            }
        }
    }

    // ---- URL tests ----

    /**
     * Measures one outbound: an HTTP request to the test URL where the stand-in can carry traffic,
     * otherwise the TCP connect time to the outbound's server. Returns the delay in ms.
     */
    int urlTest(String tag, String testUrl, int timeoutMs) throws Exception {
        String leaf = leaf(tag);
        JSONObject o = config.outbounds.get(leaf);
        long t0 = System.nanoTime();
        int ms;
        try {
            impair(tag);
            Proxy proxy;
            try {
                proxy = proxyFor(leaf);
            } catch (IllegalStateException unsupported) {
                String server = o == null ? "" : o.optString("server", "");
                if (server.isEmpty() || config.type(leaf).equals("block")) {
                    throw unsupported;
                }
                proxy = null;
            }
            if (proxy == null) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(o.optString("server", ""), o.optInt("server_port", 443)), timeoutMs);
                }
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(testUrl).openConnection(proxy);
                c.setConnectTimeout(timeoutMs);
                c.setReadTimeout(timeoutMs);
                c.setInstanceFollowRedirects(false);
                try {
                    c.getResponseCode();
                } finally {
                    c.disconnect();
                }
            }
            ms = (int) Math.max(1, (System.nanoTime() - t0) / 1_000_000);
        } catch (Exception e) {
            record(tag, leaf, 0);
            throw e;
        }
        record(tag, leaf, ms);
        return ms;
    }

    private void record(String tag, String leaf, int ms) {
        long now = System.currentTimeMillis();
        for (String t : new String[]{tag, leaf}) {
            delays.put(t, new int[]{ms});
            delayTimes.put(t, now);
        }
        groupsVersion.incrementAndGet();
    }

    /** Tests every member of a group at once, then lets a urltest group pick again. */
    void urlTestGroup(String group) {
        if (!config.isGroup(group)) {
            throw new IllegalArgumentException("group not found: " + group);
        }
        if (!testing.add(group)) {
            return;
        }
        groupsVersion.incrementAndGet();
        JSONObject o = config.outbounds.get(group);
        String url = o.optString("url", "");
        String testUrl = url.isEmpty() ? DEFAULT_TEST_URL : url;
        List<String> members = config.members(group);
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(8, members.size())));
        try {
            List<Future<?>> jobs = new ArrayList<>();
            for (String m : members) {
                jobs.add(pool.submit(() -> {
                    try {
                        urlTest(m, testUrl, 5000);
                    } catch (Exception e) {
                        log(Libbox.LogLevelDebug, "outbound/" + config.type(group) + "[" + group + "]: test " + m + ": " + e.getMessage());
                    }
                }));
            }
            for (Future<?> f : jobs) {
                try {
                    f.get(10, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            }
        } finally {
            pool.shutdownNow();
            lastCheck.put(group, System.currentTimeMillis());
            testing.remove(group);
            if (config.type(group).equals("urltest")) {
                log(Libbox.LogLevelInfo, "outbound/urltest[" + group + "]: now " + selectedOf(group));
            }
            groupsVersion.incrementAndGet();
        }
    }

    // ---- reports ----

    /** The entries of a trimmed list added after the first seen ones (count = all ever added). */
    static <T> List<T> since(List<T> list, long count, long seen) {
        synchronized (list) {
            int size = list.size();
            int from = (int) Math.max(0, size - (count - seen));
            return new ArrayList<>(list.subList(Math.min(from, size), size));
        }
    }

    StatusMessage status() {
        StatusMessage s = new StatusMessage();
        Runtime rt = Runtime.getRuntime();
        // memory is the Java heap in use and goroutines is the JVM's active thread count, because
        // no Go runtime runs here; the Go core reports its own runtime's memory and goroutine
        // count in these fields.
        s.memory = rt.totalMemory() - rt.freeMemory();
        s.goroutines = Thread.activeCount();
        s.connectionsOut = openCount();
        s.trafficAvailable = true;
        s.uplinkTotal = uplinkTotal.get();
        s.downlinkTotal = downlinkTotal.get();
        return s;
    }

    List<Rule> rules() {
        List<Rule> out = new ArrayList<>();
        for (int i = 0; i < config.routeRules.size(); i++) {
            out.add(rule(config.routeRules.get(i), i, false));
        }
        for (int i = 0; i < config.dnsRules.size(); i++) {
            out.add(rule(config.dnsRules.get(i), i, true));
        }
        return out;
    }

    private Rule rule(JSONObject r, int index, boolean dns) {
        Rule rule = new Rule();
        StringBuilder type = new StringBuilder();
        StringBuilder payload = new StringBuilder();
        java.util.Iterator<String> keys = r.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.equals("action") || k.equals("outbound") || k.equals("server")) {
                continue;
            }
            type.append(type.length() == 0 ? "" : "+").append(k);
            payload.append(payload.length() == 0 ? "" : " ").append(String.join(",", CoreConfig.strings(r.opt(k))));
        }
        String action = r.optString("action", "route");
        String target = dns ? r.optString("server", "") : r.optString("outbound", "");
        rule.setType(type.toString());
        rule.setPayload(payload.toString());
        rule.setAction(target.isEmpty() ? action : action + "(" + target + ")");
        rule.setIsDNS(dns);
        rule.setIndex(index);
        long[] hits = dns ? null : ruleHits.get(index);
        if (hits != null) {
            synchronized (hits) {
                rule.setMatchCount(hits[0]);
                rule.setUpload(hits[1]);
                rule.setDownload(hits[2]);
            }
        }
        return rule;
    }

    /** Reads a response body up to max bytes; the flag tells whether more was left. */
    static byte[] readUpTo(InputStream in, int max, boolean[] truncated) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        truncated[0] = false;
        if (in == null) {
            return new byte[0];
        }
        while (true) {
            int n = in.read(buf);
            if (n < 0) {
                break;
            }
            int room = max - out.size();
            if (n > room) {
                out.write(buf, 0, room);
                truncated[0] = true;
                break;
            }
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
