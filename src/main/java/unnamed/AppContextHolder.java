/*
 * Shared statics: an app component and an application context, both volatile for cross-thread
 * visibility, plus a main-looper Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AppContextHolder {
    public static volatile ScopeTracker appComponent;
    public static volatile Context appContext;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
