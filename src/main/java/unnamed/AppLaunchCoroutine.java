/*
 * Start-up work that each process does off the main thread: the first read of the native cache
 * preferences (which drops legacy keys from the boot preferences) and applying the stored app
 * language to this process. Launched from BoxApplication.onCreate; it does not suspend.
 */
package unnamed;

import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;
import kotlin.Unit;

public final class AppLaunchCoroutine implements Function2 {
    public final BoxApplication app;

    public AppLaunchCoroutine(BoxApplication app, Continuation continuation, int variant) {
        this.app = app;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NativeCacheStore.instance.getPrefs(app);
        try {
            ResourceUtils.applyLocale(app);
        } catch (Throwable e) {
            Log.w("BoxApplication", "applyLocale failed: " + e.getMessage());
        }
        return Unit.INSTANCE;
    }
}
