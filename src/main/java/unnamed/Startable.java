/*
 * A handle on launched work: cancel stops it if it has not finished; the work sees it through
 * isCancelled and ends early.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface Startable {
    void cancel(CancellationException cause);
}
