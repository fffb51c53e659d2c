/*
 * Stands in for the gomobile binding's ConnectionEvents: the connections that changed since the last
 * report; reset means the list is a full snapshot that replaces the earlier ones.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionEvents {
    boolean reset = false;
    final List<Connection> items = new ArrayList<>();

    ConnectionEvents() {
    }

    public boolean getReset() {
        return reset;
    }

    public ConnectionIterator iterator() {
        return Iterators.connections(items);
    }
}
