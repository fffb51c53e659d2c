/*
 * Stands in for the gomobile binding's OpenConnectAuthFormChoiceIterator: walks OpenConnectAuthFormChoice values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface OpenConnectAuthFormChoiceIterator {
    boolean hasNext();

    OpenConnectAuthFormChoice next();

    int len();
}
