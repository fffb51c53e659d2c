/*
 * Presents camera presence to its users: its tracking state, and the thread (looper) and executor
 * its work runs on.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;

public final class CameraPresenter {
    public final PresenceState state;
    public final Looper looper;
    public final Executor executor;

    public CameraPresenter(PresenceState state, Looper looper, Executor executor) {
        this.state = state;
        this.looper = looper;
        this.executor = executor;
    }
}
