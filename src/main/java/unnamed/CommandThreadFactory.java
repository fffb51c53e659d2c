/*
 * Names the worker threads of the command pool ("lxbox-cc-N" for kind 0, "lxbox-worker-N"
 * otherwise) and makes them daemons, so a pending command never keeps the process alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommandThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger(0);

    public CommandThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        String name = (kind == 0 ? "lxbox-cc-" : "lxbox-worker-") + count.incrementAndGet();
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
