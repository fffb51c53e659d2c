/*
 * The parent job of a long-lived background scope: a supervisor, so one failed child does not
 * cancel its siblings.
 */
package unnamed;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class ScopeJob {
    public final CompletableJob job = SupervisorKt.SupervisorJob((Job) null);
}
