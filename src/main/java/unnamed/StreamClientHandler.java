/*
 * Handler of the stream clients that a BoxService keeps connected while the UI watches: kind 0 is
 * the status client (traffic and memory, sent to the status stream), kind 1 the screen client
 * (groups, outbounds and connections, sent to their streams; the latest connections are kept so
 * a newly attached connections stream gets them at once). Kind 2 serves a client that asks for no
 * stream (one-shot calls, subscriptions) and only logs. Callbacks of a client whose generation is
 * no longer the service's current one are dropped.
 */
package unnamed;

import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.ConnectionEvents;
import io.nekohasekai.libbox.Connections;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OutboundGroupItem;
import io.nekohasekai.libbox.OutboundGroupItemIterator;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.StatusMessage;

import java.util.ArrayList;

public final class StreamClientHandler extends LoggingCommandClientHandler {
    public final BoxService service;
    public final int kind;

    public StreamClientHandler(BoxService service, int generation, int kind) {
        super(generation);
        this.service = service;
        this.kind = kind;
    }

    /** Options of the status client: the status stream at the given interval. */
    public static CommandClientOptions statusOptions(long intervalNanos) {
        CommandClientOptions options = new CommandClientOptions();
        options.addCommand(Libbox.CommandStatus);
        options.setStatusInterval(intervalNanos);
        return options;
    }

    /** Options of the screen client: groups, outbounds and connections. */
    public static CommandClientOptions screenOptions(long intervalNanos) {
        CommandClientOptions options = new CommandClientOptions();
        options.addCommand(Libbox.CommandGroup);
        options.addCommand(Libbox.CommandOutbounds);
        options.addCommand(Libbox.CommandConnections);
        options.setStatusInterval(intervalNanos);
        return options;
    }

    private boolean current() {
        if (kind == 2) {
            return false;
        }
        int now = kind == 0 ? service.statusStreamGeneration.get() : service.screenGeneration.get();
        return now == generation;
    }

    @Override
    public void writeStatus(StatusMessage message) {
        if (message == null || !current()) {
            return;
        }
        new StreamOut(0).send(MapUtils.mapOf(
                new ValuePair("memory", message.getMemory()),
                new ValuePair("goroutines", message.getGoroutines()),
                new ValuePair("connectionsIn", message.getConnectionsIn()),
                new ValuePair("connectionsOut", message.getConnectionsOut()),
                new ValuePair("trafficAvailable", message.getTrafficAvailable()),
                new ValuePair("uplink", message.getUplink()),
                new ValuePair("downlink", message.getDownlink()),
                new ValuePair("uplinkTotal", message.getUplinkTotal()),
                new ValuePair("downlinkTotal", message.getDownlinkTotal())));
    }

    @Override
    public void writeGroups(OutboundGroupIterator iterator) {
        if (iterator == null || !current()) {
            return;
        }
        ArrayList groups = new ArrayList();
        while (iterator.hasNext()) {
            groups.add(AppLog.groupToMap(iterator.next()));
        }
        new StreamOut(6).send(groups);
    }

    @Override
    public void writeOutbounds(OutboundGroupItemIterator iterator) {
        if (iterator == null || !current()) {
            return;
        }
        ArrayList outbounds = new ArrayList();
        while (iterator.hasNext()) {
            OutboundGroupItem item = iterator.next();
            if (item != null) {
                outbounds.add(BoxService.outboundToMap(item));
            }
        }
        new StreamOut(5).send(outbounds);
    }

    @Override
    public void writeConnectionEvents(ConnectionEvents events) {
        if (events == null || !current()) {
            return;
        }
        Connections connections = (Connections) service.latestConnections.get();
        if (connections == null || events.getReset()) {
            connections = new Connections();
        }
        connections.applyEvents(events);
        service.latestConnections.set(connections);
        service.connectionsOut.send(BoxService.encodeConnections(connections));
    }
}
