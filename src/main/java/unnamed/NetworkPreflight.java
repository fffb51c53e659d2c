/*
 * Checks before the Wi-Fi watch starts: preflight gives the reason it cannot (null when it can),
 * permissionSummary a short text of the permissions that matter, for the log.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class NetworkPreflight {
    public static PreflightFailure preflight(Context context) {
        if (context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
            return PreflightFailure.NO_CONNECTIVITY_SERVICE;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return PreflightFailure.NO_LOCATION_PERMISSION;
        }
        return null;
    }

    public static String permissionSummary(Context context) {
        return "fine=" + granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                + ",background=" + granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                + ",wifi=" + granted(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    private static String granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? "y" : "n";
    }
}
