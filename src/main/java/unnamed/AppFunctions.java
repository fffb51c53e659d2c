/*
 * The switch for the assistant's control of the app: the "appfunctions_enabled" flag in the
 * "boxvpn_boot" preferences, which LxBoxAppFunctionService checks before every function it runs.
 */
package unnamed;

import android.content.Context;

public final class AppFunctions {
    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("appfunctions_enabled", enabled).apply();
        // The platform's enabled state of each function follows the switch.
        AppFunctionEnabler.applySwitch(context, enabled);
    }
}
