/*
 * One STUN test run: its generation (which tags its stage and progress events), the last progress
 * the core reported, and its final outcome. send keeps the first outcome and wakes the caller
 * waiting in await.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class StunTestRun {
    public final int generation;
    /** The latest STUNTestProgress, or null. */
    public final AtomicReference<Object> lastProgress = new AtomicReference<>(null);
    public final AtomicReference<Map> outcome = new AtomicReference<>(null);
    private final CountDownLatch done = new CountDownLatch(1);
    /** The core's session of this run (a STUNTestSession), null until started or once closed. */
    public final AtomicReference<Object> sessionRef = new AtomicReference<>(null);

    public StunTestRun(int generation) {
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
