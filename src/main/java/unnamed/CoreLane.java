/*
 * A named lane that runs tasks against the core one at a time, in order, on its own thread, so
 * that pause, wake, reset and reload never overlap. A task's failure is logged with its label and
 * does not stop the lane.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CoreLane {
    public final String name;
    private final ExecutorService executor;

    public CoreLane(String name) {
        this.name = name;
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Queues task under label; returns at once. */
    public void run(String label, BoxTask task) {
        executor.execute(() -> {
            try {
                task.startConnectionTest();
            } catch (Throwable error) {
                Log.e("BoxService", "[" + name + "] " + label + " failed", error);
            }
        });
    }
}
