/*
 * Context helpers of the camera code: applicationContext(context) gives the application context (the context itself when it has none).
 */
package unnamed;

import android.content.Context;

public final class ContextHelpers {
    public static Context applicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
