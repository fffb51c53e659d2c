/*
 * Stands in for the gomobile binding's Func: a callback without arguments.
 */
package io.nekohasekai.libbox;

public interface Func {
    void invoke();
}
