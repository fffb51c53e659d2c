/*
 * Watches a stop stage that the watchdog gave up on: when its thread finally returns, the trace
 * gets a line saying how long the stage took in the end (and the cause, when it was cancelled).
 */
package unnamed;

import android.os.SystemClock;

import kotlin.jvm.functions.Function1;

public final class LateCompletionHandler implements Function1<Throwable, kotlin.Unit> {
    private final StopWatchdog watchdog;
    private final String label;
    private final long startedAt;

    public LateCompletionHandler(StopWatchdog watchdog, String label, long startedAt) {
        this.watchdog = watchdog;
        this.label = label;
        this.startedAt = startedAt;
    }

    @Override
    public kotlin.Unit invoke(Throwable cause) {
        long elapsed = SystemClock.elapsedRealtime() - startedAt;
        watchdog.log(label + " finished late after " + elapsed + "ms" + (cause != null ? ": " + cause : ""), true);
        return kotlin.Unit.INSTANCE;
    }
}
