/*
 * Turns a network's capabilities into the map the UI reads: whether it has internet and is
 * validated, metered or not, and its transports (wifi, cellular, ethernet, vpn). No network gives
 * {"connected": false}.
 */
package unnamed;

import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NetworkCapabilitiesMapper {
    public NetworkCapabilitiesMapper(int kind) {
    }

    public static Map map(NetworkCapabilities caps) {
        Map map = new LinkedHashMap();
        if (caps == null) {
            map.put("connected", false);
            return map;
        }
        map.put("connected", true);
        map.put("internet", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        map.put("validated", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        map.put("metered", !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
        List transports = new ArrayList();
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports.add("wifi");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("cellular");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ethernet");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("vpn");
        map.put("transports", transports);
        return map;
    }
}
