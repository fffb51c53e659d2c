/*
 * Stands in for the gomobile binding's ConnectionTestFindingIterator: walks ConnectionTestFinding values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface ConnectionTestFindingIterator {
    boolean hasNext();

    ConnectionTestFinding next();

    int len();
}
