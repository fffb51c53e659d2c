/*
 * The launcher shortcut of the app: one dynamic shortcut that opens the app to start or stop the
 * VPN (MainActivity handles ACTION_TOGGLE). refresh publishes it again, so its label follows the
 * current language.
 */
package unnamed;

import com.zallabex.lxbox.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.zallabex.lxbox.MainActivity;

import java.util.Collections;

public final class QuickShortcuts {
    public static final String ACTION_TOGGLE = "com.zallabex.lxbox.action.TOGGLE_VPN";

    public static void refresh(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(ACTION_TOGGLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutInfo toggle = new ShortcutInfo.Builder(context, "toggle_vpn")
                .setShortLabel(context.getString(R.string.shortcut_toggle_short))
                .setLongLabel(context.getString(R.string.shortcut_toggle_long))
                .setIcon(Icon.createWithResource(context, android.R.drawable.ic_lock_lock))
                .setIntent(intent)
                .build();
        manager.setDynamicShortcuts(Collections.singletonList(toggle));
    }
}
