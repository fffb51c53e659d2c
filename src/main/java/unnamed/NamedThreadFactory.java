/*
 * Makes daemon threads with a readable name chosen by kind, numbered in creation order, so a
 * thread dump shows which pool a worker belongs to. Kind 3 names BgControlProvider's invokeAsync
 * workers.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger(0);

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        String base;
        switch (kind) {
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
