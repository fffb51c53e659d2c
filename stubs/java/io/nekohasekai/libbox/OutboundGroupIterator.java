/*
 * Stands in for the gomobile binding's OutboundGroupIterator: walks OutboundGroup values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface OutboundGroupIterator {
    boolean hasNext();

    OutboundGroup next();

    int len();
}
