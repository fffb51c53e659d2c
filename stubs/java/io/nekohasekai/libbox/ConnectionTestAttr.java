/*
 * Stands in for the gomobile binding's ConnectionTestAttr: one key/value detail of a connection test
 * stage.
 */
package io.nekohasekai.libbox;

public final class ConnectionTestAttr {
    String key = "";
    String value = "";

    ConnectionTestAttr() {
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
