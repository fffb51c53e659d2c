/*
 * Stands in for the gomobile binding's ConnectionTestAttrIterator: walks ConnectionTestAttr values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface ConnectionTestAttrIterator {
    boolean hasNext();

    ConnectionTestAttr next();

    int len();
}
