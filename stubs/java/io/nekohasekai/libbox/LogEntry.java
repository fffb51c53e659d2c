/*
 * Stands in for the gomobile binding's log entry: one line of the core's log with its level
 * (0 panic ... 6 trace, as in Libbox.LogLevel*).
 */
package io.nekohasekai.libbox;

public final class LogEntry {
    int level = 0;
    String message = "";

    LogEntry() {
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
