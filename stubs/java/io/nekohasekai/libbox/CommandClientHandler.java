/*
 * Stands in for the gomobile binding's CommandClientHandler: what a CommandClient reports while it
 * is connected to the core. Which write* calls arrive depends on the commands the client's
 * CommandClientOptions ask for (Libbox.Command* numbers).
 */
package io.nekohasekai.libbox;

public interface CommandClientHandler {
    void connected();

    void disconnected(String message);

    void setDefaultLogLevel(int level);

    void clearLogs();

    void writeLogs(LogIterator messageList);

    void writeStatus(StatusMessage message);

    void writeGroups(OutboundGroupIterator groups);

    void initializeClashMode(StringIterator modeList, String currentMode);

    void updateClashMode(String newMode);

    void writeConnectionEvents(ConnectionEvents events);

    void writeOutbounds(OutboundGroupItemIterator outbounds);

    void writeDNSQuery(DnsQuery query);
}
