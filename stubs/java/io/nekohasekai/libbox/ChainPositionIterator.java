/*
 * Stands in for the gomobile binding's ChainPositionIterator: walks ChainPosition values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface ChainPositionIterator {
    boolean hasNext();

    ChainPosition next();

    int len();
}
