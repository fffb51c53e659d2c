/*
 * Stands in for the gomobile binding's CommandServer: the core's side of the command channel in the
 * VPN process. start() lets CommandClients connect; startOrReloadService(config) runs (or replaces)
 * the service built from that config JSON, and closeService() stops it. pause, wake, resetNetwork
 * and rebindStaleEndpoints act on the running service, and do nothing when none runs.
 */
package io.nekohasekai.libbox;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommandServer {
    /** The server of this process that clients connect to, once started. */
    static volatile CommandServer current;

    final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    volatile Core core;

    public CommandServer() {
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
    }

    public void closeService() {
        Core c = core;
        core = null;
        if (c != null) {
            c.closeAll();
            c.log(Libbox.LogLevelInfo, "service closed");
        }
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
