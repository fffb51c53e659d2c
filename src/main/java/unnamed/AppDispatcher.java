/*
 * The coroutine dispatchers of the app: instance runs work on a shared pool sized to the CPUs,
 * IO on a larger pool for blocking calls. Each is a context element (its own key) whose dispatch
 * hands a block to its pool; Dispatch.launch picks the one found in a context.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppDispatcher implements ContextElement, Key, DispatcherElement {
    /** The default dispatcher, for CPU-bound work. */
    public static final AppDispatcher instance = new AppDispatcher("lxbox-default", Math.max(2, Runtime.getRuntime().availableProcessors()));
    /** The dispatcher for blocking work (files, sockets, the core's calls). */
    public static final AppDispatcher IO = new AppDispatcher("lxbox-io", 64);

    public final String name;
    public final ExecutorService executor;

    private AppDispatcher(String name, int threads) {
        this.name = name;
        AtomicInteger count = new AtomicInteger(0);
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        this.executor = Executors.newFixedThreadPool(threads, factory);
    }

    /** Runs the block on this dispatcher's pool. */
    public final void dispatch(Runnable block) {
        executor.execute(block);
    }

    @Override
    public final Key getKey() {
        return this;
    }

    @Override
    public final String toString() {
        return name;
    }
}
