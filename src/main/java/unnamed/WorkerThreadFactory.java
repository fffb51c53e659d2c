/*
 * Makes daemon threads named after the pool they serve, numbered in creation order: kind 1 is
 * BgClient's serial lane, kind 2 its async pool, any other kind a generic worker.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger(0);

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        String base;
        switch (kind) {
            case 1:
                base = "lxbox-bgclient-serial";
                break;
            case 2:
                base = "lxbox-bgclient-async";
                break;
            default:
                base = "lxbox-worker";
                break;
        }
        Thread t = new Thread(r, base + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
