/*
 * Tracks Wi-Fi availability by registering a Wi-Fi-only ConnectivityManager callback on Android S
 * and later. start keeps the registered callback and a permission summary, and stop clears the
 * cached state and unregisters. Both methods are synchronized, so their checks and updates of
 * callback never interleave. They cast context to BoxApplication and callback to
 * WifiNetworkCallback, so they need instances whose fields hold such values.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;
import kotlin.Unit;

public final class WifiStateCache {
    /**
     * Volatile, so reads outside the locked methods see the null that stop writes.
     */
    public volatile Object cachedState;
    public final Object context;
    public Object callback;
    public Object status;

    public WifiStateCache(ScopeProvider context, Dispatcher callback) {
        this.context = context;
        this.callback = callback;
        status = new Object();
    }

    public synchronized void start() {
        // Below Android S nothing is registered and callback stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        // A registered callback makes a repeated start do nothing, which avoids registering twice.
        if ((WifiNetworkCallback) callback != null) return;
        // A non-null preflight result stops startup before any callback is created.
        PreflightFailure failure = NetworkPreflight.preflight((BoxApplication) context);
        if (failure != null) {
            Log.d("WifiStateCache", "not started: preflight failed (" + failure + ")");
            return;
        }
        WifiNetworkCallback cb = new WifiNetworkCallback(this);
        try {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            Object systemService = ((BoxApplication) context).getSystemService("connectivity");
            systemService.getClass();
            ((ConnectivityManager) systemService).registerNetworkCallback(request, cb);
        } catch (SecurityException e) {
            Log.w("WifiStateCache", "registerNetworkCallback denied: " + e.getMessage());
            return;
        } catch (RuntimeException e) {
            Log.w("WifiStateCache", "registerNetworkCallback failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return;
        }
        // Stored only after registration succeeded, so a non-null callback always means it was
        // registered.
        callback = cb;
        String summary = NetworkPreflight.permissionSummary((BoxApplication) context);
        status = summary;
        Log.d("WifiStateCache", "started (perms=" + summary + ")");
    }

    public synchronized void stop() {
        // Cleared even when nothing was registered.
        cachedState = null;
        WifiNetworkCallback cb = (WifiNetworkCallback) callback;
        if (cb == null) return;
        // Fields are cleared before unregistering, so the cache counts as stopped even if the
        // unregister call throws.
        callback = null;
        status = null;
        Object result;
        try {
            Object systemService = ((BoxApplication) context).getSystemService("connectivity");
            systemService.getClass();
            ((ConnectivityManager) systemService).unregisterNetworkCallback(cb);
            result = Unit.INSTANCE;
        } catch (Throwable t) {
            result = new FailureWrapper(t);
        }
        // Any Throwable caught during unregistering is wrapped and read back here. It is logged as
        // a warning and never rethrown.
        Throwable error = BoxedResult.exceptionOrNull(result);
        if (error != null) {
            Log.w("WifiStateCache", "unregister failed: " + error.getMessage());
        }
        Log.d("WifiStateCache", "stopped");
    }

    public WifiStateCache(BoxApplication context) {
        this.context = context;
    }

    public WifiStateCache(FeatureSupplier context, FeatureSupplier callback, TaskAction status) {
        this.context = context;
        this.callback = callback;
        this.status = status;
    }
}
