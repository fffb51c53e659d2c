/*
 * Hands an event frame (stream name, payload bytes) from the event pipe to its EventReporter.
 */
package unnamed;

import kotlin.Unit;

public final class ReporterCallback implements Function2 {
    public final EventReporter reporter;

    public ReporterCallback(EventReporter reporter, int kind) {
        this.reporter = reporter;
    }

    @Override
    public final Object invoke(Object stream, Object payload) {
        reporter.onFrame((String) stream, (byte[]) payload);
        return Unit.INSTANCE;
    }
}
