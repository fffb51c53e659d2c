/*
 * Stands in for the gomobile binding's StringBox: a string answer of the core.
 */
package io.nekohasekai.libbox;

public final class StringBox {
    String value = "";

    StringBox() {
    }

    public String getValue() {
        return value;
    }
}
