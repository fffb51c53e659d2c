/*
 * Stands in for the gomobile binding's LogIterator: walks LogEntry values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface LogIterator {
    boolean hasNext();

    LogEntry next();

    int len();
}
