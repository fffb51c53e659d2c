/*
 * Stands in for the gomobile binding's Connections: a snapshot of the core's connections.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class Connections {
    final List<Connection> items = new ArrayList<>();

    public Connections() {
    }

    /**
     * Brings the list up to date with a batch of connection events: a reset batch replaces the
     * whole list, any other batch updates connections by id and adds the new ones.
     */
    public void applyEvents(ConnectionEvents events) {
        synchronized (items) {
            if (events.reset) {
                items.clear();
                items.addAll(events.items);
                return;
            }
            for (Connection c : events.items) {
                boolean replaced = false;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getID().equals(c.getID())) {
                        items.set(i, c);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    items.add(c);
                }
            }
        }
    }

    public ConnectionIterator iterator() {
        synchronized (items) {
            return Iterators.connections(items);
        }
    }
}
