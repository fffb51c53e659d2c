/*
 * Stands in for the gomobile binding's PoolSlotIterator: walks PoolSlot values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface PoolSlotIterator {
    boolean hasNext();

    PoolSlot next();

    int len();
}
