/*
 * Runs GL work on the GL thread's handler.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executor that posts each command to the wrapped Handler, so GL work runs on the thread of that
 * handler's looper.
 */
public final class GlExecutor implements Executor {
    public final Handler handler;

    public GlExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        // Handler.post returns false once the looper is quitting; the command is then refused with
        // RejectedExecutionException instead of being dropped without notice.
        if (!handler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(handler + " is shutting down");
        }
    }
}
