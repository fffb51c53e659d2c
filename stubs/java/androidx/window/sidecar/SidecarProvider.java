/*
 * Stand-in for androidx.window.sidecar.SidecarProvider, the entry to the window sidecar that a
 * device maker supplies with the system image. No device sidecar exists here, so both calls
 * answer UnsupportedOperationException, as on a device without one.
 */
package androidx.window.sidecar;

import android.content.Context;

public final class SidecarProvider {
    private SidecarProvider() {
    }

    public static String getApiVersion() {
        throw new UnsupportedOperationException("No window sidecar on this device");
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        throw new UnsupportedOperationException("No window sidecar on this device");
    }
}
