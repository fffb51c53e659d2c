/*
 * Base handler for a libbox command client that logs connect and disconnect events tagged with a
 * generation number and ignores every other callback. Subclasses may override disconnected and the
 * status, group, connection, outbound and DNS writers. The log-level, log and Clash-mode callbacks
 * are final and do nothing.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClientHandler;
import io.nekohasekai.libbox.ConnectionEvents;
import io.nekohasekai.libbox.DnsQuery;
import io.nekohasekai.libbox.LogIterator;
import io.nekohasekai.libbox.OutboundGroupItemIterator;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.StatusMessage;
import io.nekohasekai.libbox.StringIterator;

public abstract class LoggingCommandClientHandler implements CommandClientHandler {

    @Override
    public final void connected() {
        // Any Throwable from Log.d is swallowed, so a logging problem never reaches the caller of
        // this callback.
        try {
            Log.d("BoxCommandClient", "connected gen=" + this.generation);
        } catch (Throwable e) {
            // Logging failures are ignored.
        }
    }

    @Override
    public void disconnected(String message) {
        try {
            Log.d("BoxCommandClient", "disconnected gen=" + this.generation + ": " + message);
        } catch (Throwable e) {
            // Logging failures are ignored.
        }
    }

    @Override
    public final void setDefaultLogLevel(int level) {
    }

    @Override
    public final void clearLogs() {
    }

    @Override
    public final void writeLogs(LogIterator messageIterator) {
    }

    @Override
    public void writeStatus(StatusMessage message) {
    }

    @Override
    public void writeGroups(OutboundGroupIterator iterator) {
    }

    @Override
    public final void initializeClashMode(StringIterator modeList, String currentMode) {
    }

    @Override
    public final void updateClashMode(String newMode) {
    }

    @Override
    public void writeConnectionEvents(ConnectionEvents events) {
    }

    @Override
    public void writeOutbounds(OutboundGroupItemIterator outboundGroupItemIterator) {
    }

    @Override
    public void writeDNSQuery(DnsQuery dnsQuery) {
    }

    /**
     * Fixed at construction and used only in log lines, so output from successive client instances
     * can be told apart.
     */
    public final int generation;

    public LoggingCommandClientHandler(int generation) {
        this.generation = generation;
    }
}
