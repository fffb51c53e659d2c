/*
 * Stands in for the gomobile binding's TaildropReceivingFileIterator: walks TaildropReceivingFile values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface TaildropReceivingFileIterator {
    boolean hasNext();

    TaildropReceivingFile next();

    int len();
}
