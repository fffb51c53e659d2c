/*
 * The handler of BoxService's profiler client (connections and DNS queries). Each event first
 * checks that its generation is still the service's profilerGeneration, so a replaced client's
 * late events are dropped; connection events go to the connections stream (encoded as maps, with
 * the reset flag) and DNS queries to the DNS stream.
 */
package unnamed;

import io.nekohasekai.libbox.ConnectionEvents;
import io.nekohasekai.libbox.DnsQuery;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProfilerCallback extends LoggingCommandClientHandler {
    public final BoxService service;

    public ProfilerCallback(BoxService service, int generation, int kind) {
        super(generation);
        this.service = service;
    }

    private boolean current() {
        return service.profilerGeneration.get() == generation;
    }

    @Override
    public final void writeConnectionEvents(ConnectionEvents events) {
        if (!current() || events == null) {
            return;
        }
        Map event = new LinkedHashMap();
        event.put("reset", events.getReset());
        java.util.ArrayList list = new java.util.ArrayList();
        io.nekohasekai.libbox.ConnectionIterator it = events.iterator();
        while (it != null && it.hasNext()) {
            io.nekohasekai.libbox.Connection c = it.next();
            if (c != null) {
                Map m = new LinkedHashMap();
                m.put("id", c.getID());
                m.put("network", c.getNetwork());
                m.put("destination", c.getDestination());
                m.put("domain", c.getDomain());
                m.put("outbound", c.getOutbound());
                m.put("rule", c.getRule());
                m.put("uplinkTotal", c.getUplinkTotal());
                m.put("downlinkTotal", c.getDownlinkTotal());
                m.put("createdAt", c.getCreatedAt());
                m.put("closedAt", c.getClosedAt());
                list.add(m);
            }
        }
        event.put("connections", list);
        EventConsumer sink = CommandRoutes.connectionsSink;
        if (sink != null) {
            sink.accept(event);
        }
    }

    @Override
    public final void writeDNSQuery(DnsQuery query) {
        if (!current() || query == null) {
            return;
        }
        Map event = new LinkedHashMap();
        event.put("domain", query.getDomain());
        event.put("type", query.getQueryType());
        event.put("answers", query.getAnswers());
        event.put("error", query.getError());
        event.put("time", query.getTime());
        event.put("duration_ms", query.getDurationMs());
        EventConsumer sink = CommandRoutes.dnsSink;
        if (sink != null) {
            sink.accept(event);
        }
    }
}
