/*
 * Runs tasks one at a time, in order, on a delegate executor (by default its own thread pool),
 * handing the next task on only when the previous one has finished.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SerialExecutor implements Executor {
    public final Object lock = new Object();
    public final ExecutorService pool;
    public final Executor delegate;
    public final ConcurrentLinkedQueue tasks = new ConcurrentLinkedQueue();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialExecutor() {
        this.pool = Executors.newSingleThreadExecutor();
        this.delegate = pool;
    }

    @Override
    public void execute(Runnable command) {
        tasks.add(command);
        delegate.execute(new TaskDispatcher(this, 14));
    }
}
