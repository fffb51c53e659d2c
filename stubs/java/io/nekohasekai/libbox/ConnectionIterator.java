/*
 * Stands in for the gomobile binding's ConnectionIterator: walks Connection values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface ConnectionIterator {
    boolean hasNext();

    Connection next();

    int len();
}
