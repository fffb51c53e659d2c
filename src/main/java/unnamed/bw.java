/*
 * Context helpers of the camera code: a(context) gives the application context (the context itself when it has none).
 */
package unnamed;

import android.content.Context;

public final class bw {
    public static Context a(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
