/*
 * Runs posted BoxTasks one at a time, in posting order, on one daemon thread. Each task carries a
 * key that names it in the log when it fails; a failure never stops the tasks after it. The core
 * lane (StatusViewModel.CORE) is one of these; its callers queue with run.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SerialDispatcher {
    public final String name;
    public final ExecutorService executor;

    public SerialDispatcher(String name) {
        this.name = name;
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues task under key; the call returns before the task runs. */
    public void post(String key, BoxTask task) {
        executor.execute(() -> {
            try {
                task.startConnectionTest();
            } catch (Throwable e) {
                Log.w("BoxCommandClient", name + ": " + key + " failed: " + e);
            }
        });
    }

    /** The core lane's name for post. */
    public void run(String label, BoxTask task) {
        post(label, task);
    }
}
