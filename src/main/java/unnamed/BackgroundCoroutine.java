/*
 * UI-process start-up work off the main thread: starts the Wi-Fi watch (the WifiStateCache made in
 * BoxApplication.onCreate), whose events drive Wi-Fi automations. It does not suspend.
 */
package unnamed;

import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;
import kotlin.Unit;

public final class BackgroundCoroutine implements Function2 {
    public BackgroundCoroutine(BoxApplication app, Continuation continuation, int variant) {
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        WifiStateCache cache = BoxApplication.wifiStateCache;
        if (cache != null) {
            try {
                cache.start();
            } catch (Throwable e) {
                Log.w("BoxApplication", "Wi-Fi watch not started: " + e.getMessage());
            }
        }
        return Unit.INSTANCE;
    }
}
