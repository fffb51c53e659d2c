/*
 * Gives the application context of this process (the BoxApplication set in its onCreate).
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.vpn.BoxApplication;

public final class AppContexts {
    public static Context get() {
        return BoxApplication.instance;
    }
}
