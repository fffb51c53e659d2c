/*
 * Hands the core's staged STUN test events on: the run that is current (events of any other run
 * are dropped), the event stream its stages and progress go to, and the helpers that shape its
 * payloads. The run's handler is a DispatchHandler over the run (any kind other than 5).
 */
package unnamed;

import io.nekohasekai.libbox.ConnectionTestAttr;
import io.nekohasekai.libbox.ConnectionTestAttrIterator;
import io.nekohasekai.libbox.STUNTestProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class StunTestBridge {
    public static final AtomicReference<StunTestRun> current = new AtomicReference<>(null);
    public static final AtomicInteger generations = new AtomicInteger(0);
    public static final LazyValue events = new LazyValue(() -> new EventEmitter("stunTest", (HandlerMessageQueue) new FeatureSupplier(13).get()));

    /**
     * payload with the partial data of progress added (external address, latency, NAT mapping,
     * marked partial) when progress found an external address; payload alone otherwise.
     */
    public static Map withProgress(STUNTestProgress progress, Map payload) {
        String external = progress != null ? progress.getExternalAddr() : null;
        if (external == null || external.isEmpty()) {
            return payload;
        }
        Map map = new LinkedHashMap();
        map.put("external_addr", external);
        map.put("latency_ms", progress.getLatencyMs());
        map.put("nat_mapping", progress.getNATMapping());
        map.put("partial", Boolean.TRUE);
        map.putAll(payload);
        return map;
    }

    /** The attributes as a list of {key, value} maps; null keys and values become "". */
    public static List attrsToList(ConnectionTestAttrIterator attrs) {
        List list = new ArrayList();
        while (attrs != null && attrs.hasNext()) {
            ConnectionTestAttr attr = attrs.next();
            if (attr == null) {
                continue;
            }
            Map entry = new LinkedHashMap();
            entry.put("key", attr.key() != null ? attr.key() : "");
            entry.put("value", attr.value() != null ? attr.value() : "");
            list.add(entry);
        }
        return list;
    }
}
