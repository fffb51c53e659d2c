/*
 * Runs on the initializer's executor: waits until the initialization is done, then posts the task
 * to the given handler (the main thread), so the task runs only on an initialized runtime.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class InitCallback implements Runnable {
    public final PassInitializer initializer;
    public final Handler handler;
    public final Runnable task;

    public InitCallback(PassInitializer initializer, Context context, Handler handler, Runnable task, int kind) {
        this.initializer = initializer;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            initializer.awaitInitialization();
        } catch (Throwable e) {
            Log.e("PassInitializer", "initialization failed", e);
            throw new IllegalStateException(e);
        }
        handler.post(task);
    }
}
