/*
 * Everything a camera pipe is built from: the application context, its threads and its settings.
 */
package unnamed;

import android.content.Context;

public final class CameraPipeConfig {
    public CameraPipeConfig(Context context, CameraPipeThreads threads, CameraPipeSettings settings) {
    }
}
