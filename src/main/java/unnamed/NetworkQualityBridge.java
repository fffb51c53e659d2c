/*
 * Hands the core's network-quality test events on: the run that is current (progress of any other
 * run is dropped), the event stream its progress goes to, and begin, which starts a new current
 * run with the next generation. The run's handler is a DispatchHandler of kind 5 over the run.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkQualityBridge {
    public static final AtomicReference<NetworkQualityRun> current = new AtomicReference<>(null);
    public static final AtomicInteger generations = new AtomicInteger(0);
    public static final LazyValue events = new LazyValue(() -> new EventEmitter("networkQuality", (HandlerMessageQueue) new FeatureSupplier(2).get()));

    /** Makes a new run current and gives it, with the handler to pass to the core. */
    public static NetworkQualityRun begin() {
        NetworkQualityRun run = new NetworkQualityRun(generations.incrementAndGet());
        current.set(run);
        return run;
    }

    /** The core handler that feeds run. */
    public static DispatchHandler handlerFor(NetworkQualityRun run) {
        return new DispatchHandler(run, 5);
    }

    /** Ends the current run, if any (ccStopNetworkQualityTest). */
    public static void stop() {
        NetworkQualityRun run = current.get();
        if (run != null) {
            end(run);
        }
    }

    /** Ends run: it stops being current, and a waiting caller gets a cancelled outcome. */
    public static void end(NetworkQualityRun run) {
        current.compareAndSet(run, null);
        run.send(java.util.Collections.singletonMap("error", "cancelled"));
    }
}
