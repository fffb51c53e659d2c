/*
 * One network-quality test run: its generation (which tags its progress events) and its final
 * outcome. send keeps the first outcome (the result map or an error map) and wakes the caller
 * waiting in await.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkQualityRun {
    public final int generation;
    public final AtomicReference<Map> outcome = new AtomicReference<>(null);
    private final CountDownLatch done = new CountDownLatch(1);

    public NetworkQualityRun(int generation) {
        this.generation = generation;
    }

    public void send(Map result) {
        if (outcome.compareAndSet(null, result)) {
            done.countDown();
        }
    }

    /** The outcome, or null when none came within timeoutMs. */
    public Map await(long timeoutMs) throws InterruptedException {
        done.await(timeoutMs, TimeUnit.MILLISECONDS);
        return outcome.get();
    }
}
