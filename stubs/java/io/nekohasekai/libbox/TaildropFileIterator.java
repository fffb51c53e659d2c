/*
 * Stands in for the gomobile binding's TaildropFileIterator: walks TaildropFile values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface TaildropFileIterator {
    boolean hasNext();

    TaildropFile next();

    int len();
}
