/*
 * Stands in for the gomobile binding's CommandServer: the core's side of the command channel in the
 * VPN process. start() lets CommandClients connect; startOrReloadService(config) runs (or replaces)
 * the service built from that config JSON, and closeService() stops it. pause, wake, resetNetwork
 * and rebindStaleEndpoints act on the running service, and do nothing when none runs. A service
 * that starts asks the platform (when one was given) to start the default-interface monitor, and
 * to close it when the service closes; resolve sends the lookups of a "local" DNS server to it.
 */
package io.nekohasekai.libbox;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommandServer {
    /** The server of this process that clients connect to, once started. */
    static volatile CommandServer current;

    final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    volatile Core core;
    /** The platform that runs the core, null when none was given. */
    final PlatformInterface platform;
    /** The core's side of the default-interface monitor: each change goes to the service's log. */
    final InterfaceUpdateListener interfaceListener = (name, index, expensive, constrained) -> {
        Core c = core;
        if (c != null) {
            c.log(Libbox.LogLevelInfo, name.isEmpty() ? "default interface: none"
                    : "default interface: " + name + " (index " + index + (expensive ? ", expensive)" : ")"));
        }
    };

    public CommandServer() {
        this(null);
    }

    public CommandServer(PlatformInterface platform) {
        this.platform = platform;
    }

    public void start() {
        current = this;
    }

    public void close() {
        closeService();
        if (current == this) {
            current = null;
        }
        for (CommandClient c : clients) {
            c.dropped("command server closed");
        }
        clients.clear();
    }

    /**
     * Starts the service from configContent, or replaces the running one; selections of groups
     * that the new config still declares are kept. An invalid config throws with the reason and
     * leaves the running service as it was.
     */
    public void startOrReloadService(String configContent) {
        Core next = new Core(CoreConfig.parse(configContent));
        Core old = core;
        if (old != null) {
            for (Map.Entry<String, String> e : old.selected.entrySet()) {
                if (next.config.type(e.getKey()).equals("selector") && next.config.members(e.getKey()).contains(e.getValue())) {
                    next.selected.put(e.getKey(), e.getValue());
                }
            }
            old.closeAll();
            next.log(Libbox.LogLevelInfo, "service reloaded");
        }
        core = next;
        if (old == null && platform != null) {
            platform.startDefaultInterfaceMonitor(interfaceListener);
        }
    }

    public void closeService() {
        Core c = core;
        core = null;
        if (c != null) {
            c.closeAll();
            c.log(Libbox.LogLevelInfo, "service closed");
            if (platform != null) {
                platform.closeDefaultInterfaceMonitor(interfaceListener);
            }
        }
    }

    /**
     * Resolves host for a service of config: through the platform's resolver when the config's
     * DNS server (dns.final, else the first one) is of type "local", else with the system's. A
     * failed local lookup ends in UnknownHostException with the platform's response code.
     */
    static InetAddress[] resolve(CoreConfig config, String host) throws UnknownHostException {
        org.json.JSONObject dns = config.root.optJSONObject("dns");
        String tag = dns == null ? "" : dns.optString("final", "");
        org.json.JSONObject server = tag.isEmpty() && !config.dnsServers.isEmpty()
                ? config.dnsServers.values().iterator().next() : config.dnsServers.get(tag);
        CommandServer s = current;
        // An address is no name: it is taken as it is.
        if (server == null || !server.optString("type").equals("local") || s == null || s.platform == null
                || host.matches("[\\d.]+|.*:.*")) {
            return InetAddress.getAllByName(host);
        }
        List<InetAddress> out = new ArrayList<>();
        try {
            ExchangeContext ctx = new ExchangeContext();
            s.platform.localDNSTransport().lookup(ctx, "ip", host);
            for (String line : ctx.await(10_000).split("\n")) {
                if (!line.isEmpty()) {
                    out.add(InetAddress.getByName(line));
                }
            }
        } catch (Exception e) {
            throw new UnknownHostException(host + ": " + e.getMessage());
        }
        if (out.isEmpty()) {
            throw new UnknownHostException(host + ": no addresses");
        }
        return out.toArray(new InetAddress[0]);
    }

    public void pause() {
        Core c = core;
        if (c != null && !c.paused) {
            c.paused = true;
            c.groupsVersion.incrementAndGet();
            c.log(Libbox.LogLevelInfo, "service paused");
        }
    }

    public void wake() {
        Core c = core;
        if (c != null && c.paused) {
            c.paused = false;
            c.groupsVersion.incrementAndGet();
            c.log(Libbox.LogLevelInfo, "service woke");
        }
    }

    /** Drops every open connection, as after a change of network. */
    public void resetNetwork() {
        Core c = core;
        if (c != null) {
            int n = c.closeAll();
            c.log(Libbox.LogLevelInfo, "network reset: closed " + n + " connections");
        }
    }

    /** Drops the open connections that go through endpoints, so they are made afresh. */
    public void rebindStaleEndpoints() {
        Core c = core;
        if (c == null) {
            return;
        }
        int n = 0;
        synchronized (c.connections) {
            for (Connection conn : c.connections) {
                if (conn.closedAt == 0 && Boolean.TRUE.equals(c.config.isEndpoint.get(conn.outbound))) {
                    c.close(conn, 0, 0, -1);
                    n++;
                }
            }
        }
        c.log(Libbox.LogLevelInfo, "rebind endpoints: closed " + n + " connections");
    }
}
