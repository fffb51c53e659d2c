/*
 * Tells an EventReporter that its event pipe ended while still attached (the service process went
 * away), so it attaches again.
 */
package unnamed;

public final class ReporterAction implements Runnable {
    public final EventReporter reporter;

    public ReporterAction(EventReporter reporter, int kind) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        reporter.onPipeClosed();
    }
}
