/*
 * Stores the next due time of the background update (ms since the epoch) in the state properties
 * it is given, under next_due_at_ms, which the job reads on each start.
 */
package unnamed;

import java.util.Properties;
import kotlin.Unit;

public final class DueTimeUpdate implements Function1 {
    public final long dueAtMs;

    public DueTimeUpdate(int kind, long dueAtMs) {
        this.dueAtMs = dueAtMs;
    }

    @Override
    public Object invoke(Object arg) {
        ((Properties) arg).setProperty("next_due_at_ms", String.valueOf(dueAtMs));
        return Unit.INSTANCE;
    }
}
