/*
 * Stands in for the gomobile binding's OpenConnectAuthFormFieldIterator: walks OpenConnectAuthFormField values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface OpenConnectAuthFormFieldIterator {
    boolean hasNext();

    OpenConnectAuthFormField next();

    int len();
}
