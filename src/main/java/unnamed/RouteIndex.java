/*
 * The routing index the UI writes beside the config (parsed by RouteCheck.parseIndex): the final
 * route, the directions, the connections and the app rules, in their order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RouteIndex {
    public final String defaultRoute;
    public final ArrayList<DirectionEntry> directions;
    public final ArrayList<ConnectionEntry> connections;
    public final ArrayList<AppRuleEntry> appRules;

    public RouteIndex(String defaultRoute, List<DirectionEntry> directions, List<ConnectionEntry> connections, List<AppRuleEntry> appRules) {
        this.defaultRoute = defaultRoute;
        this.directions = new ArrayList<>(directions);
        this.connections = new ArrayList<>(connections);
        this.appRules = new ArrayList<>(appRules);
    }
}
