/*
 * Stands in for the gomobile binding's TailscalePeerIterator: walks TailscalePeer values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface TailscalePeerIterator {
    boolean hasNext();

    TailscalePeer next();

    int len();
}
