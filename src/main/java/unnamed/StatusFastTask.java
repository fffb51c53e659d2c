/*
 * Switches the status stream between fast updates (every 0.5 s, while the UI shows live traffic)
 * and slow ones (every 2 s), reconnecting the status client so the core uses the new interval.
 */
package unnamed;

public final class StatusFastTask implements BoxTask {
    public final boolean fast;
    public final BoxService service;

    public StatusFastTask(boolean fast, BoxService service) {
        this.fast = fast;
        this.service = service;
    }

    @Override
    public Object startConnectionTest() {
        long interval = fast ? 500000000L : 2000000000L;
        if (service.pollIntervalNanos != interval) {
            service.pollIntervalNanos = interval;
            // Same rule as a plain reconnect: only while running and not paused.
            if (service.running && !service.statusPaused) {
                service.reconnect();
            }
        }
        return Done.INSTANCE;
    }
}
