/*
 * Stands in for the gomobile binding's TailscaleUserGroupIterator: walks TailscaleUserGroup values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface TailscaleUserGroupIterator {
    boolean hasNext();

    TailscaleUserGroup next();

    int len();
}
