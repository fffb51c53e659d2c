/*
 * Watches the Wi-Fi network for a WifiStateCache: when the connected Wi-Fi's name or access point
 * changes, the cache keeps it (cachedState, as "ssid|bssid") and the window is told through its
 * channel (onWifiSeen, on the main thread); losing the network clears the cache.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final WifiStateCache cache;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WifiNetworkCallback(WifiStateCache cache) {
        super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO : 0);
        this.cache = cache;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !(capabilities.getTransportInfo() instanceof WifiInfo)) {
            return;
        }
        WifiInfo info = (WifiInfo) capabilities.getTransportInfo();
        String ssid = info.getSSID();
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        String bssid = info.getBSSID();
        String state = ssid + "|" + bssid;
        if (state.equals(cache.cachedState)) {
            return;
        }
        cache.cachedState = state;
        final String seenSsid = ssid;
        main.post(() -> {
            ScopeTracker channel = BackgroundPassRegistry.windowPass;
            if (channel != null) {
                java.util.Map args = new java.util.LinkedHashMap();
                args.put("ssid", seenSsid);
                args.put("bssid", bssid);
                channel.invoke("onWifiSeen", args, null);
            }
        });
    }

    @Override
    public void onLost(Network network) {
        cache.cachedState = null;
    }
}
