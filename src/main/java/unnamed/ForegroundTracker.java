/*
 * Counts the app's started activities in the UI process, and tells CallGuard when the app goes to
 * the background (the count drops to zero) or comes back.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /** Activities between onStart and onStop; touched on the main thread. */
    public static int started;

    public ForegroundTracker(Context context) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        CallGuard.instance.onForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
        if (started == 0) {
            CallGuard.instance.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
