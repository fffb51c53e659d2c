/*
 * Stands in for the gomobile binding's ConnectionTestFinding: a notable fact found by a connection
 * test, as a short code with a detail text.
 */
package io.nekohasekai.libbox;

public final class ConnectionTestFinding {
    String code = "";
    String detail = "";

    ConnectionTestFinding() {
    }

    public String code() {
        return code;
    }

    public String detail() {
        return detail;
    }
}
