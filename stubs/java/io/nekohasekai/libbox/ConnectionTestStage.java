/*
 * Stands in for the gomobile binding's ConnectionTestStage: one step of a connection test (route,
 * group, lookup, dial, tls, http ...). parent is the id of the enclosing stage (0 at the top); result
 * is one of Libbox.StageResult*.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionTestStage {
    int id = 0;
    int parent = 0;
    String kind = "";
    String subject = "";
    int result = 0;
    String errorMessage = "";
    final List<ConnectionTestAttr> attrs = new ArrayList<>();
    long startMs = 0;
    long durationMs = 0;

    ConnectionTestStage() {
    }

    public int id() {
        return id;
    }

    public int parent() {
        return parent;
    }

    public String kind() {
        return kind;
    }

    public String subject() {
        return subject;
    }

    public int result() {
        return result;
    }

    public String errorMessage() {
        return errorMessage;
    }

    public ConnectionTestAttrIterator attrs() {
        return Iterators.attrs(attrs);
    }

    public long startMs() {
        return startMs;
    }

    public long durationMs() {
        return durationMs;
    }
}
