/*
 * Everything a camera pipe is built from: the application context, its threads and its settings.
 */
package unnamed;

import android.content.Context;

public final class wl {
    public final Context context;
    public final yl threads;
    public final vl settings;

    public wl(Context context, yl threads, vl settings) {
        this.context = context;
        this.threads = threads;
        this.settings = settings;
    }
}
