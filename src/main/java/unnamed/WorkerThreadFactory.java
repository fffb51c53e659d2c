/*
 * Makes daemon threads named after the pool they serve, numbered in creation order, so a thread
 * dump shows which pool a worker belongs to and a pending task never keeps the process alive: kind
 * 0 is the command pool, 1 BgClient's serial lane, 2 its async pool, 3 BgControlProvider's
 * invokeAsync workers, any other kind a generic worker.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger(0);

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        String base;
        switch (kind) {
            case 0:
                base = "lxbox-cc";
                break;
            case 1:
                base = "lxbox-bgclient-serial";
                break;
            case 2:
                base = "lxbox-bgclient-async";
                break;
            case 3:
                base = "lxbox-bg-call";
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
