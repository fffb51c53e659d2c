/*
 * The state of the Taildrop clip screen (TaildropClipActivity, which sends the clipboard to a
 * peer): whether its component is enabled in the package manager, so the UI can show the switch
 * that turns the screen on or off as it stands.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClipState {
    public static final String ACTIVITY = "com.zallabex.lxbox.vpn.TaildropClipActivity";

    /** {"enabled": bool, "state": the raw component setting (0 default, 1 enabled, 2 disabled)}. */
    public static Map state(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), ACTIVITY);
        int setting = pm.getComponentEnabledSetting(component);
        boolean enabled;
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            // The manifest's own value decides; a component the manifest lacks counts as off.
            try {
                enabled = pm.getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                enabled = false;
            }
        } else {
            enabled = setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        LinkedHashMap map = new LinkedHashMap();
        map.put("enabled", enabled);
        map.put("state", setting);
        return map;
    }
}
