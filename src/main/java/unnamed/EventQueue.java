/*
 * The frames waiting in one event pipe. Conflated streams keep only their latest value in latest;
 * the others queue every value in fifo (bounded by the producers, which count overflow in
 * dropped). push queues a bare topic notice. poll takes the oldest fifo frame first, then one
 * latest value; null when both are empty.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventQueue {
    public final LinkedHashMap latest = new LinkedHashMap();
    public final ArrayDeque fifo = new ArrayDeque();
    public long dropped;

    /** Queues a topic with no payload, as a notice that the stream changed. */
    public final void push(String topic) {
        fifo.addLast(new PipeFrame(topic, null));
    }

    public final PipeFrame poll() {
        Object first = fifo.pollFirst();
        if (first != null) {
            return (PipeFrame) first;
        }
        Iterator it = latest.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            it.remove();
            return new PipeFrame(e.getKey(), e.getValue());
        }
        return null;
    }

    public final boolean isEmpty() {
        return fifo.isEmpty() && latest.isEmpty();
    }
}
