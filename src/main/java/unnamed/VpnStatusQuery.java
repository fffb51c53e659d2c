/*
 * Runs one of two VPN status queries as a coroutine body and returns a plain map. With kind 0 it
 * checks one direction: it confirms the VPN is up, validates the tag against the outbound groups,
 * fetches a trace page through that outbound using the core's command client, and turns the ip=
 * and loc= lines of the answer into a summary. With any other kind it parses an index from
 * direction and reports every direction and every connection, reading each connection's state from
 * the backend for its type. invoke and create only build a fresh instance bound to a new
 * continuation, and all the work then runs in invokeSuspend.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.GetURLResult;
import io.nekohasekai.libbox.OutboundGroupItem;
import io.nekohasekai.libbox.OutboundGroupItemIterator;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;

public final class VpnStatusQuery extends SuspendLambda implements Function2 {
    /**
     * Selects the query. 0 runs the single-direction route check and any other value runs the full
     * status report. create keeps 0 as 0 and turns every other value into 1.
     */
    public final int kind;
    /**
     * For kind 0 this is the outbound tag to check. For other kinds it is the text handed to
     * RouteCheck.parseIndex, which supplies the directions, connections and default route for the
     * report.
     */
    public final String direction;

    public VpnStatusQuery(String str, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.direction = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches do the same thing. create makes a new instance tied to the caller's
        // continuation, so each run has its own state, and invokeSuspend starts it with Unit as
        // the incoming result. The scope argument is only passed on to create, which does not use
        // it.
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((VpnStatusQuery) create(continuation, coroutineScope)).invokeSuspend(unit);
            default:
                return ((VpnStatusQuery) create(continuation, coroutineScope)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Copies direction and reduces kind to 0 or 1. The second argument is ignored.
        switch (this.kind) {
            case 0:
                return new VpnStatusQuery(this.direction, continuation, 0);
            default:
                return new VpnStatusQuery(this.direction, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Every throwable, including the ConnectionException values raised below, leaves unchanged
        // through the catch at the end.
        try {
            switch (this.kind) {
                case 0: {
                    Results.throwOnFailure(obj);
                    // This check runs before requireRunningCore, so a stopped VPN gives a vpn_off
                    // summary instead of an exception.
                    if (!RouteCheck.INSTANCE.isVpnStarted()) {
                        return RouteCheck.INSTANCE.buildSummary("vpn_off", "", "", "", "The VPN is off. Start it first.");
                    }
                    BoxService core = RouteCheck.INSTANCE.requireCore();
                    // readOutboundGroups may return null. The code below treats null as no group
                    // data: it then skips both the membership check and the exit lookup.
                    LinkedHashMap groups = RouteCheck.INSTANCE.readOutboundGroups();
                    String tag = RouteCheck.INSTANCE.validateTag(groups, this.direction);
                    // A null from validateTag means the tag was rejected, and it is reported as
                    // not_found.
                    if (tag == null) {
                        throw new ConnectionException("not_found", "No such direction.");
                    }
                    // When group data exists, the validated tag must be one of its keys; otherwise
                    // control falls to the not_found throw after this block. With a null map the
                    // membership check is skipped and the query goes ahead with an empty exit.
                    if (groups == null || groups.containsKey(tag)) {
                        String body = "";
                        String exit;
                        if (groups != null) {
                            // resolveFinalTag's answer is passed through truncate(64, …) and
                            // replaced by "" if null. The result is the exit reported in every
                            // summary below.
                            String finalTag = RouteCheck.INSTANCE.resolveFinalTag(groups, tag);
                            exit = CommandConstants.truncate(64, finalTag);
                            if (exit == null) {
                                exit = "";
                            }
                        } else {
                            exit = "";
                        }
                        // Without a command client no request is made. The fixed error map then
                        // leads to a failed summary below.
                        CommandClient client = AppLog.ensurePingClient(core.commandClientRef);
                        Map checkResult;
                        if (client == null) {
                            checkResult = Collections.singletonMap("error", "command client not connected");
                            checkResult.getClass();
                        } else {
                            Object urlResult;
                            try {
                                // Fetches the trace URL through the validated outbound, with the
                                // limits 10000 and 4096 and a header set built from LxBox and an
                                // empty list. A null content becomes "". error is set to "" so
                                // that an empty error marks the success case.
                                GetURLResult response = client.getURLViaOutbound(tag, "https://1.1.1.1/cdn-cgi/trace", 10000, 4096, AppLog.buildHttpHeaders("LxBox", EmptyList.INSTANCE));
                                Integer status = response.status();
                                Pair statusPair = new Pair("status", status);
                                String content = response.content();
                                urlResult = Maps.mapOf(statusPair, new Pair("content", content != null ? content : ""), new Pair("error", ""));
                            } catch (Throwable th) {
                                // Any throwable from the request or from reading its result is
                                // wrapped instead of thrown. A failure therefore takes the same
                                // map path as the missing-client case.
                                urlResult = new FailureWrapper(th);
                            }
                            Throwable failure = Result.exceptionOrNull(urlResult);
                            // Replaces the wrapper with an error map. A null message falls back to
                            // a fixed text, so a failed request never leaves the error empty.
                            if (failure != null) {
                                String message = failure.getMessage();
                                Map mapSingletonMap = Collections.singletonMap("error", message != null ? message : "getURLViaOutbound failed");
                                mapSingletonMap.getClass();
                                urlResult = mapSingletonMap;
                            }
                            checkResult = (Map) urlResult;
                        }
                        Object rawError = checkResult.get("error");
                        // A missing or non-string error counts as "", which is the success path.
                        String error = rawError instanceof String ? (String) rawError : null;
                        if (error == null) {
                            error = "";
                        }
                        // An rpc error text means the core did not answer. It becomes a thrown
                        // core_error instead of a failed summary, so the caller can tell a core
                        // that is not ready from a route that failed.
                        if (Strings2.contains(error, "rpc error:", false)) {
                            throw new ConnectionException("core_error", "The VPN core is not reachable yet. Try again in a few seconds.");
                        }
                        // Any other error text is returned in a failed summary, passed through
                        // truncate(200, …).
                        if (error.length() > 0) {
                            return RouteCheck.INSTANCE.buildSummary("failed", "", "", exit, CommandConstants.truncate(200, error));
                        }
                        Object rawContent = checkResult.get("content");
                        String content = rawContent instanceof String ? (String) rawContent : null;
                        if (content != null) {
                            body = content;
                        }
                        String location = "";
                        String ip = "";
                        StringIterator lines = new StringIterator(body);
                        while (lines.hasNext()) {
                            String string = Strings2.trim((String) lines.next()).toString();
                            // substring(3) and substring(4) drop the key and its equals sign. loc
                            // is upper-cased with Locale.ROOT, so the result does not depend on
                            // the device locale.
                            if (Strings.startsWith(string, "ip=", false)) {
                                ip = CommandConstants.truncate(64, string.substring(3));
                            } else if (Strings.startsWith(string, "loc=", false)) {
                                String upperCase = CommandConstants.truncate(8, string.substring(4)).toUpperCase(Locale.ROOT);
                                upperCase.getClass();
                                location = upperCase;
                            }
                        }
                        // Either field alone is enough for an ok summary. The body is judged
                        // unusable only when both fields stay empty.
                        if (ip.length() != 0 || location.length() != 0) {
                            return RouteCheck.INSTANCE.buildSummary("ok", location, ip, exit, "");
                        }
                        Object rawStatus = checkResult.get("status");
                        // The status is read only to build the message. A missing or non-numeric
                        // value becomes 0 and is passed to formatStatus with the prefix and
                        // suffix.
                        Number number = rawStatus instanceof Number ? (Number) rawStatus : null;
                        int i;
                        if (number != null) {
                            i = number.intValue();
                        } else {
                            i = 0;
                        }
                        return RouteCheck.INSTANCE.buildSummary("failed", "", "", exit, Logger.formatStatus(i, "Unexpected answer from the check service (HTTP ", ")."));
                    }
                    throw new ConnectionException("not_found", "No such direction.");
                }
                default: {
                    Results.throwOnFailure(obj);
                    // parseIndex reads this.direction. Its directions, connections and
                    // defaultRoute feed the three parts of the report.
                    RouteIndex index = RouteCheck.INSTANCE.parseIndex(this.direction);
                    // isVpnStarted is read once and reused, so the whole report works from one
                    // reading of whether the VPN runs.
                    boolean vpnStarted = RouteCheck.INSTANCE.isVpnStarted();
                    LinkedHashMap groups = RouteCheck.INSTANCE.readOutboundGroups();
                    ArrayList directions = index.directions;
                    // Each direction becomes a map with tag, name, exit_count and current_exit,
                    // kept in index order.
                    ArrayList directionMaps = new ArrayList(CollectionUtils.collectionSizeOrDefault(directions, 10));
                    Iterator it = directions.iterator();
                    while (it.hasNext()) {
                        DirectionEntry directionEntry = (DirectionEntry) it.next();
                        String shortTag = CommandConstants.truncate(64, directionEntry.tag);
                        Pair pair = new Pair("tag", shortTag);
                        String name = directionEntry.name;
                        // An empty display name falls back to the tag, so name is empty only when
                        // the tag is empty too.
                        if (name.length() == 0) {
                            name = directionEntry.tag;
                        }
                        String shortName = CommandConstants.truncate(64, name);
                        Pair pair2 = new Pair("name", shortName);
                        String groupTag = directionEntry.tag;
                        OutboundGroup groupEntry;
                        List members;
                        // The member count comes from the group entry's members value when the
                        // group map has this tag and that value is not null. Otherwise
                        // getGroupMembers is asked, and a null answer counts as zero members.
                        if (groups == null
                                || (groupEntry = (OutboundGroup) groups.get(groupTag)) == null
                                || (members = groupEntry.members) == null) {
                            members = RouteCheck.INSTANCE.getGroupMembers(groupTag);
                            if (members == null) {
                                members = EmptyList.INSTANCE;
                            }
                        }
                        Integer num = new Integer(members.size());
                        Pair pair3 = new Pair("exit_count", num);
                        // current_exit is "" whenever no group data could be read.
                        Pair pair4 = new Pair("current_exit", groups != null ? CommandConstants.truncate(64, RouteCheck.INSTANCE.resolveFinalTag(groups, directionEntry.tag)) : "");
                        Pair[] pairArr = {pair, pair2, pair3, pair4};
                        directionMaps.add(Maps.mapOf(pairArr));
                    }
                    Pair pair11 = new Pair("vpn_status", StatusLabels.label(VpnHolder.state.status));
                    Pair pair12 = new Pair("default_route", CommandConstants.describeRoute(index.defaultRoute));
                    Pair pair13 = new Pair("directions", directionMaps);
                    // The core is looked up only while the VPN is started. When the VPN is off,
                    // runningCore stays null and every backend query below is skipped.
                    OpenConnectManager runningCore = vpnStarted ? OpenConnectHolder.instance : null;
                    ArrayList connections = index.connections;
                    ArrayList enabledConnections = new ArrayList();
                    // Only enabled connections decide which backends are queried. Disabled ones
                    // are still listed later but never need a live state.
                    for (Object connection : connections) {
                        if (((ConnectionEntry) connection).enabled) {
                            enabledConnections.add(connection);
                        }
                    }
                    ArrayList enabledTypes = new ArrayList(CollectionUtils.collectionSizeOrDefault(enabledConnections, 10));
                    Iterator it2 = enabledConnections.iterator();
                    while (it2.hasNext()) {
                        enabledTypes.add(((ConnectionEntry) it2.next()).type);
                    }
                    Set types = Lists.toSet(enabledTypes);
                    Map endpointStates;
                    // WireGuard and AmneziaWG states come from the core's outbound list, keyed by
                    // outbound tag, and are fetched only if a connection of either type is
                    // enabled.
                    if (runningCore != null && (types.contains("wireguard") || types.contains("amneziawg"))) {
                        CommandClient client = AppLog.ensurePingClient(runningCore.commandClientRef);
                        if (client != null) {
                            Object outboundStates;
                            try {
                                HashMap states = new HashMap();
                                outboundStates = states;
                                // Null items and items without a tag are skipped, and a null
                                // endpoint state is stored as "". If the iteration throws, the
                                // partly filled map is dropped and the failure is only logged, so
                                // those connections show as unknown.
                                OutboundGroupItemIterator outbounds = client.getOutbounds();
                                while (outbounds.hasNext()) {
                                    OutboundGroupItem item = outbounds.next();
                                    if (item == null) {
                                        continue;
                                    }
                                    String tag = item.getTag();
                                    if (tag == null) {
                                        continue;
                                    }
                                    String endpointState = item.getEndpointState();
                                    states.put(tag, endpointState != null ? endpointState : "");
                                }
                            } catch (Throwable th2) {
                                outboundStates = new FailureWrapper(th2);
                            }
                            Throwable failure2 = Result.exceptionOrNull(outboundStates);
                            if (failure2 != null) {
                                Log.d("BoxCommandClient", "endpointStates unavailable: " + failure2.getMessage());
                                outboundStates = null;
                            }
                            endpointStates = (Map) outboundStates;
                        } else {
                            endpointStates = null;
                        }
                    } else {
                        endpointStates = null;
                    }
                    Map detailsByTag;
                    if (runningCore != null && types.contains("tailscale")) {
                        // The snapshot call receives 2000L, and a null answer leaves detailsByTag
                        // null. Each entry maps its tag to its backend_state, with missing or
                        // non-string values stored as "". Entries without a tag therefore collapse
                        // onto the "" key, and the last one wins.
                        Iterable tailscaleSnapshot = OpenConnectManager.tailscaleSnapshot(2000L);
                        if (tailscaleSnapshot == null) {
                            detailsByTag = null;
                        } else {
                            int capacity = Maps.mapCapacity(CollectionUtils.collectionSizeOrDefault(tailscaleSnapshot, 10));
                            // The map is sized up front from mapCapacity of the snapshot size,
                            // never below 16.
                            LinkedHashMap backendStates = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                            Iterator it3 = tailscaleSnapshot.iterator();
                            while (it3.hasNext()) {
                                Map entry = (Map) it3.next();
                                Object rawTag = entry.get("tag");
                                String entryTag = rawTag instanceof String ? (String) rawTag : null;
                                String backendState = "";
                                if (entryTag == null) {
                                    entryTag = "";
                                }
                                Object rawBackendState = entry.get("backend_state");
                                String backendStateText = rawBackendState instanceof String ? (String) rawBackendState : null;
                                if (backendStateText != null) {
                                    backendState = backendStateText;
                                }
                                backendStates.put(entryTag, backendState);
                            }
                            detailsByTag = backendStates;
                        }
                    } else {
                        detailsByTag = null;
                    }
                    Map openConnectStates;
                    if (runningCore != null && types.contains("openconnect")) {
                        // OpenConnect states come from the core's own state map. If its endpoints
                        // value is a List, its maps are read as tag to state in the same way as
                        // the Tailscale snapshot.
                        Object rawEndpoints = runningCore.buildState().get("endpoints");
                        List endpoints = rawEndpoints instanceof List ? (List) rawEndpoints : null;
                        if (endpoints == null) {
                            openConnectStates = null;
                        } else {
                            int capacity = Maps.mapCapacity(CollectionUtils.collectionSizeOrDefault(endpoints, 10));
                            if (capacity < 16) {
                                capacity = 16;
                            }
                            LinkedHashMap statesByTag = new LinkedHashMap(capacity);
                            for (Map endpoint : (List<Map>) endpoints) {
                                Object rawTag = endpoint.get("tag");
                                String endpointTag = rawTag instanceof String ? (String) rawTag : null;
                                String state = "";
                                if (endpointTag == null) {
                                    endpointTag = "";
                                }
                                Object rawEndpointState = endpoint.get("state");
                                String stateText = rawEndpointState instanceof String ? (String) rawEndpointState : null;
                                if (stateText != null) {
                                    state = stateText;
                                }
                                statesByTag.put(endpointTag, state);
                            }
                            openConnectStates = statesByTag;
                        }
                    } else {
                        openConnectStates = null;
                    }
                    // Unlike the type set above, this loop covers every connection, enabled or
                    // not.
                    ArrayList allConnections = index.connections;
                    ArrayList connectionMaps = new ArrayList(CollectionUtils.collectionSizeOrDefault(allConnections, 10));
                    Iterator it4 = allConnections.iterator();
                    while (it4.hasNext()) {
                        ConnectionEntry connectionEntry = (ConnectionEntry) it4.next();
                        String type = connectionEntry.type;
                        String rawState;
                        // The live state is looked up by connection id in the map for its type.
                        // Types with no map, such as openvpn, always get null here.
                        switch (type) {
                            case "wireguard":
                            case "amneziawg":
                                rawState = endpointStates != null ? (String) endpointStates.get(connectionEntry.id) : null;
                                break;
                            case "openconnect":
                                rawState = openConnectStates != null ? (String) openConnectStates.get(connectionEntry.id) : null;
                                break;
                            case "tailscale":
                                rawState = detailsByTag != null ? (String) detailsByTag.get(connectionEntry.id) : null;
                                break;
                            default:
                                rawState = null;
                                break;
                        }
                        String shortId = CommandConstants.truncate(64, connectionEntry.id);
                        Pair pair5 = new Pair("id", shortId);
                        String connectionName = connectionEntry.name;
                        if (connectionName.length() == 0) {
                            connectionName = connectionEntry.id;
                        }
                        String shortConnectionName = CommandConstants.truncate(64, connectionName);
                        Pair pair6 = new Pair("name", shortConnectionName);
                        Pair pair7 = new Pair("type", connectionEntry.type);
                        Pair pair8 = new Pair("enabled", connectionEntry.enabled);
                        boolean enabled = connectionEntry.enabled;
                        // runningCore is non-null only when the VPN is started, so this is true
                        // exactly when a core was found while started.
                        boolean coreRunning = vpnStarted && runningCore != null;
                        // Maps the raw state reported by each backend to a common connection state.
                        String connectionState = "disabled";
                        // The tests run in a fixed order. Disabled wins first, then a stopped core
                        // gives down, then a missing or empty raw state gives unknown, and only
                        // after that is the per-type table used. For example, an enabled tailscale
                        // connection reporting NeedsLogin while the core runs becomes needs_login,
                        // but with the VPN off it becomes down.
                        if (enabled) {
                            if (!coreRunning) {
                                connectionState = "down";
                            } else if (rawState == null || rawState.length() == 0) {
                                connectionState = "unknown";
                            } else {
                                switch (type) {
                                    case "wireguard":
                                    case "amneziawg":
                                        // A raw disabled state keeps the initial value, so such a
                                        // connection reads as disabled even though its entry is
                                        // enabled. Any raw value not listed becomes unknown.
                                        switch (rawState) {
                                            case "torn_down":
                                            case "asleep":
                                            case "never_built":
                                                connectionState = "idle";
                                                break;
                                            case "building":
                                                connectionState = "connecting";
                                                break;
                                            case "up":
                                                connectionState = "up";
                                                break;
                                            case "down":
                                                connectionState = "down";
                                                break;
                                            case "disabled":
                                                break;
                                            default:
                                                connectionState = "unknown";
                                                break;
                                        }
                                        break;
                                    case "openvpn":
                                    case "openconnect":
                                        // openvpn shares this table, but it has no state map, so
                                        // its raw state is always null and it stops at unknown
                                        // before reaching this table.
                                        switch (rawState) {
                                            case "connecting":
                                                connectionState = "connecting";
                                                break;
                                            case "connected":
                                                connectionState = "up";
                                                break;
                                            case "auth-pending":
                                                connectionState = "needs_login";
                                                break;
                                            case "error":
                                                connectionState = "down";
                                                break;
                                            default:
                                                connectionState = "unknown";
                                                break;
                                        }
                                        break;
                                    case "tailscale":
                                        // Tailscale backend states are matched as exact,
                                        // case-sensitive strings. For example, Starting and
                                        // NoState both map to connecting.
                                        switch (rawState) {
                                            case "Running":
                                                connectionState = "up";
                                                break;
                                            case "NoState":
                                            case "Starting":
                                                connectionState = "connecting";
                                                break;
                                            case "Stopped":
                                                connectionState = "down";
                                                break;
                                            case "NeedsMachineAuth":
                                            case "NeedsLogin":
                                                connectionState = "needs_login";
                                                break;
                                            default:
                                                connectionState = "unknown";
                                                break;
                                        }
                                        break;
                                    default:
                                        connectionState = "unknown";
                                        break;
                                }
                            }
                        }
                        Pair pair9 = new Pair("state", connectionState);
                        Pair[] pairArr2 = {pair5, pair6, pair7, pair8, pair9};
                        connectionMaps.add(Maps.mapOf(pairArr2));
                    }
                    Pair pair10 = new Pair("connections", connectionMaps);
                    // The report has four keys: vpn_status from the current service state,
                    // default_route, directions and connections.
                    return Maps.mapOf(pair11, pair12, pair13, pair10);
                }
            }
        } catch (Throwable th) {
            // sneakyThrow never returns. The throw only satisfies Java's flow rules, and the
            // original throwable propagates unchanged whether it is checked or not.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
