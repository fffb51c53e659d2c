/*
 * Stands in for the gomobile binding's StringIterator: walks String values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface StringIterator {
    boolean hasNext();

    String next();

    int len();
}
