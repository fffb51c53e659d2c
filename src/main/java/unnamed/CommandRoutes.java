/*
 * Static registry mapping twelve topic strings to Routes, each holding a conflate flag and a
 * SinkSetter handler. route attaches a fresh PipeEventSink to a known topic by passing it to the
 * handler. dispatch passes null to that handler and then pushes the topic into the shared pipe
 * queue. The core-log topic bypasses the map entirely: route sets a flag and dispatch releases it.
 * The sink fields are volatile so a sink installed on one thread is seen by readers on others.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.Connections;

import java.util.Map;
import kotlin.Unit;

/**
 * Maps {@code lxbox/cc/*} topics to the routes that attach or detach their event sinks.
 */
public abstract class CommandRoutes {
    public static volatile EventConsumer statusSink;
    public static volatile EventConsumer outboundsSink;
    public static volatile EventConsumer groupsSink;
    public static volatile EventConsumer connectionsSink;
    public static volatile EventConsumer dnsSink;
    public static volatile EventConsumer tailscaleSink;
    public static volatile EventConsumer tailscalePingSink;
    public static volatile EventConsumer connectionTestSink;
    public static volatile EventConsumer stunTestSink;
    public static volatile EventConsumer networkQualitySink;
    public static volatile EventConsumer openconnectSink;
    public static volatile EventConsumer taildropSink;
    public static final Map handlers;

    static {
        ValuePair[] pairs = new ValuePair[12];
        // The Route's boolean becomes the sink's conflate mode. True topics keep only their latest
        // value; dns, connection_test and stun_test queue values in order, bounded at 512.
        pairs[0] = new ValuePair("lxbox/cc/status", new Route(true, new SinkSetter(0)));
        pairs[1] = new ValuePair("lxbox/cc/outbounds", new Route(true, new SinkSetter(5)));
        pairs[2] = new ValuePair("lxbox/cc/groups", new Route(true, new SinkSetter(6)));
        pairs[3] = new ValuePair("lxbox/cc/connections", new Route(true, new SinkSetter(7)));
        pairs[4] = new ValuePair("lxbox/cc/dns", new Route(false, new SinkSetter(8)));
        pairs[5] = new ValuePair("lxbox/cc/tailscale", new Route(true, new SinkSetter(9)));
        pairs[6] = new ValuePair("lxbox/cc/tailscale_ping", new Route(true, new SinkSetter(10)));
        pairs[7] = new ValuePair("lxbox/cc/connection_test", new Route(false, new SinkSetter(11)));
        pairs[8] = new ValuePair("lxbox/cc/stun_test", new Route(false, new SinkSetter(1)));
        pairs[9] = new ValuePair("lxbox/cc/network_quality", new Route(true, new SinkSetter(2)));
        pairs[10] = new ValuePair("lxbox/cc/openconnect", new Route(true, new SinkSetter(3)));
        pairs[11] = new ValuePair("lxbox/cc/taildrop_inbox", new Route(true, new SinkSetter(4)));
        handlers = MapUtils.mapOf(pairs);
    }

    public static void dispatch(String topic) {
        if (topic.equals("lxbox/coreLog")) {
            // Core-log release returns early, so this topic is never pushed into the pipe queue.
            BgEventPipeHolder.releaseCoreLog();
            return;
        }
        Route route = (Route) handlers.get(topic);
        if (route != null) {
            // Invoking the handler with null passes no sink for the topic. Unknown topics skip
            // this step but are still pushed below.
            route.handler.invoke(null);
        }
        PipeState pipeState = BgEventPipeHolder.current;
        if (pipeState == null) {
            return;
        }
        pipeState.lock.lock();
        try {
            // A closed pipe silently drops the topic. Failures are logged, not thrown, and the
            // lock is always released.
            if (!pipeState.closed) {
                pipeState.queue.push(topic);
                pipeState.notEmpty.signal();
            }
        } catch (Throwable th) {
            Log.w("BgEventPipe", "offer(" + topic + ") failed: " + th.getClass().getSimpleName());
        } finally {
            pipeState.lock.unlock();
        }
    }

    public static boolean route(String topic) {
        if (topic.equals("lxbox/coreLog")) {
            // Core log only sets a flag; no sink or pipe entry is created.
            BgEventPipeHolder.coreLogEnabled = true;
            return true;
        }
        Route route = (Route) handlers.get(topic);
        if (route == null) {
            // Returning false tells the caller the topic has no route; nothing is attached.
            return false;
        }
        // A new sink is created on every call and handed to the handler.
        route.handler.invoke(new PipeEventSink(topic, route.conflate));
        // Re-send the last known connections snapshot to the newly attached sink.
        if (topic.equals("lxbox/cc/connections")) {
            BoxService client = BoxServiceHolder.activeService();
            if (client != null) {
                Object result;
                try {
                    // With no snapshot yet, route still returns true without sending anything.
                    Connections connections = (Connections) client.latestConnections.get();
                    if (connections == null) {
                        return true;
                    }
                    client.connectionsOut.send(BoxService.encodeConnections(connections));
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    // Any failure while encoding or sending is captured as a FailureWrapper and
                    // only logged, so attaching the sink still succeeds.
                    result = new FailureWrapper(th);
                }
                Throwable error = Result.exceptionOrNull(result);
                if (error != null) {
                    Logger.log("reEmitScreenConnections failed: ", error.getMessage(), "BoxCommandClient");
                }
            }
        }
        return true;
    }
}
