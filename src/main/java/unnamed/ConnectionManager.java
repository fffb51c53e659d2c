/*
 * The UI side's command-client streams: one client slot per stream (status, groups, logs, mode,
 * connections), the open subscription of each stream, the latest status and groups not yet
 * delivered, and the reconnect state (active, paused, reconnecting, retry count).
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ConnectionManager {
    public volatile boolean active;
    public volatile boolean paused;
    public volatile boolean reconnecting;
    public final AtomicInteger retryCount = new AtomicInteger(0);

    public final AtomicReference statusClient = new AtomicReference(null);
    public final AtomicReference groupsClient = new AtomicReference(null);
    public final AtomicReference logClient = new AtomicReference(null);
    public final AtomicReference modeClient = new AtomicReference(null);
    public final AtomicReference connectionsClient = new AtomicReference(null);

    // The open subscription (a closeable) of each stream, or null.
    public final AtomicReference statusStream = new AtomicReference(null);
    public final AtomicReference groupsStream = new AtomicReference(null);
    public final AtomicReference logStream = new AtomicReference(null);
    public final AtomicReference connectionsStream = new AtomicReference(null);

    public final AtomicReference pendingStatus = new AtomicReference(null);
    public final AtomicReference pendingGroups = new AtomicReference(null);

    public void stopStatus() {
        close(statusStream, "status");
    }

    public void stopGroups() {
        close(groupsStream, "groups");
    }

    public void stopLogs() {
        close(logStream, "logs");
    }

    public void stopConnections() {
        close(connectionsStream, "connections");
    }

    private static void close(AtomicReference slot, String name) {
        Object stream = slot.getAndSet(null);
        if (stream instanceof AutoCloseable) {
            try {
                ((AutoCloseable) stream).close();
            } catch (Throwable e) {
                Log.w("BoxCommandClient", "stop(" + name + ") failed: " + e.getMessage());
            }
        }
    }
}
