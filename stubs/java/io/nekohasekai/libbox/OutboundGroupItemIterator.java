/*
 * Stands in for the gomobile binding's OutboundGroupItemIterator: walks OutboundGroupItem values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface OutboundGroupItemIterator {
    boolean hasNext();

    OutboundGroupItem next();

    int len();
}
