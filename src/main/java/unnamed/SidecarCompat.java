/*
 * Reads the window sidecar API version and obtains the sidecar implementation.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarCompat {

    public static lr1 getSidecarVersion() {
        // Returns null when the version string is empty or the sidecar classes are missing or
        // unsupported on the device. Otherwise the string goes to Results.parseVersion.
        try {
            String apiVersion = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(apiVersion)) {
                return Results.parseVersion(apiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException e) {
            // no sidecar on this device
        }
        return null;
    }

    public static SidecarInterface getSidecar(Context context) {
        // The application context is passed on, not the caller's context.
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }
}
