/*
 * Runs its tasks one at a time, in the order they were given, on a single thread.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OrderedExecutor implements Executor {
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        thread.execute(command);
    }
}
