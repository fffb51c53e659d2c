/*
 * The probe behind RouteCheck.checkAddress. Without an exit it runs a connection test of the
 * address through the VPN's own routing (as traffic entering the tunnel) and reports what
 * ConnectionTester made of its stages. With an exit (an outbound or group tag) it fetches the
 * address through that exit and reports the answer, the route direct or blocked by the type of the
 * outbound that the exit leads to (a group followed through its selections). Both give the check
 * result of RouteCheck.buildCheckResult.
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.appfunctions.RouteInfo;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.GetURLResult;

import java.util.Collections;
import java.util.Map;

public final class RouteProbe {
    /** How long one check may take. */
    public static final int TIMEOUT_MS = 20000;

    public static Object run(BoxService core, String url, String exit, Context context) throws InterruptedException {
        CommandClient cc = core.client();
        if (cc == null) {
            throw new ConnectionException("core_error", "The VPN core is not reachable yet. Try again in a few seconds.");
        }
        String tag = exit != null ? exit.trim() : "";
        if (tag.length() == 0) {
            ConnectionTester tester = BoxService.runConnectionTest(cc, url, "", "tun-in",
                    EmptyList.INSTANCE, null, 0, TIMEOUT_MS);
            return tester.buildReport(true);
        }
        java.util.LinkedHashMap<String, OutboundGroup> groups = RouteCheck.INSTANCE.readOutboundGroups();
        if (RouteCheck.INSTANCE.validateTag(groups, tag) == null && outboundType(cc, tag) == null) {
            throw new ConnectionException("not_found", "No exit named \"" + tag + "\".");
        }
        String last = groups != null ? RouteCheck.INSTANCE.resolveFinalTag(groups, tag) : "";
        String type = outboundType(cc, last.isEmpty() ? tag : last);
        RouteInfo route = new RouteInfo("", CommandConstants.truncate(64, tag), "direct".equals(type), "block".equals(type));
        long started = System.currentTimeMillis();
        try {
            GetURLResult result = cc.getURLViaOutbound(tag, url, TIMEOUT_MS, 4096, null);
            return RouteCheck.INSTANCE.buildCheckResult("ok", "", "", result.status(), result.elapsedMs(), route,
                    Collections.<String>emptyList(), "");
        } catch (Throwable e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            int elapsed = (int) (System.currentTimeMillis() - started);
            // The failing step is told from the exception: name lookup, TLS, or the connection.
            String stage;
            if (e instanceof java.net.UnknownHostException || message.startsWith("lookup ")) {
                stage = "dns";
                message = message.startsWith("lookup ") ? message : "lookup " + message + ": no such host";
            } else if (e instanceof javax.net.ssl.SSLException) {
                stage = "tls";
            } else {
                stage = "connect";
            }
            return RouteCheck.INSTANCE.buildCheckResult("failed", stage, CommandConstants.truncate(200, message), 0, elapsed, route,
                    Collections.<String>emptyList(), "");
        }
    }

    /** The type of the outbound tag as the core knows it, null when it knows no such outbound. */
    private static String outboundType(CommandClient cc, String tag) {
        try {
            io.nekohasekai.libbox.OutboundGroupItemIterator it = cc.getOutbounds();
            while (it.hasNext()) {
                io.nekohasekai.libbox.OutboundGroupItem item = it.next();
                if (tag.equals(item.getTag())) {
                    return item.getType();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
