/*
 * The task a ConnectionTester posts to its Handler (kind 8): it clears the posted flag, takes the
 * newest offered value and gives it to the sink that the tester's collector supplies (nothing is
 * sent when no value is pending or no sink is attached).
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DrainRunnable implements Runnable {
    public final ConnectionTester tester;

    public DrainRunnable(ConnectionTester tester, int kind) {
        this.tester = tester;
    }

    @Override
    public void run() {
        // The flag is cleared first, so a value offered meanwhile posts this task again.
        ((AtomicBoolean) tester.scope).set(false);
        Object value = ((LinkedBlockingQueue) tester.queue).poll();
        if (value == null) {
            return;
        }
        Object sink = ((BoxTask) tester.collector).startConnectionTest();
        if (sink instanceof EventConsumer) {
            ((EventConsumer) sink).accept(value);
        }
    }
}
