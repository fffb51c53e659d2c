/*
 * Shared limits and names of the command and check reports: truncating texts to a bound, the
 * connection test stage kinds that belong to DNS, the methods an assistant API call may use, and
 * the routing targets of the assistant's reports ("direct", "block" or a direction tag).
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CommandConstants {
    /** Stage kinds whose failure counts as a DNS failure. */
    public static final Set<String> dnsKinds = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("lookup", "app_dns", "dns_rules", "dns", "dns_member")));

    /** text cut to at most max characters; null gives "". */
    public static String truncate(int max, String text) {
        if (text == null) {
            return "";
        }
        return text.length() <= max ? text : text.substring(0, max);
    }

    /** Routing targets that are no direction: the traffic goes out directly, or is dropped. */
    public static final Set<String> tagSet = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("direct", "block")));

    /** The methods an assistant API call may use. */
    public static final Set<String> methods = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("GET", "POST", "PUT", "PATCH", "DELETE")));

    /** The target an outbound tag routes to; no tag means the traffic goes out directly. */
    public static String resolveTarget(String tag) {
        String target = tag == null ? "" : tag.trim();
        return target.isEmpty() ? "direct" : target;
    }

    /** The display name of a target: a direction's name (its tag when unnamed), else the target. */
    public static String resolveTargetName(RouteIndex index, String target) {
        if (!tagSet.contains(target)) {
            for (DirectionEntry direction : index.directions) {
                if (direction.tag.equals(target)) {
                    return truncate(64, direction.name.isEmpty() ? direction.tag : direction.name);
                }
            }
        }
        return truncate(64, target);
    }

    /** The default route of an index as a report shows it. */
    public static String describeRoute(String route) {
        return truncate(64, resolveTarget(route));
    }
}
