/*
 * Creates Handlers whose messages are asynchronous (not held back by sync barriers), API 28+.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
