/*
 * A delayed attach attempt of an EventReporter, posted after a failed attach.
 */
package unnamed;

public final class AttachRetry implements Runnable {
    public final EventReporter reporter;

    public AttachRetry(EventReporter reporter, int kind) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        reporter.attach();
    }
}
