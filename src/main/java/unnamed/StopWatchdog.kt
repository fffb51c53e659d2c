/*
 * Records a timestamped trace of one stop and catches stages that hang. log appends each line to
 * lines and forwards it to sink. runWithTimeout runs each stage on its own daemon thread and waits
 * in two steps, calling reportStuck between them. reportStuck acts once per watchdog: it emits the
 * trace so far and starts a dump thread. dumped turns true once any stage outlives its full limit,
 * and writeDump saves text capped at 1 MiB in dir.
 */
package unnamed

import android.os.SystemClock
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Result
import kotlin.Unit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

// Per-stop trace and stuck detection. Every stage writes one line before it blocks.

class StopWatchdog(
    private val tag: String,
    private val dir: File,
    private val sink: DispatchPairFunction,
) {
    /**
     * Monotonic base, so the +ms offsets in each line are unaffected by wall-clock changes.
     */
    private val startMs = SystemClock.elapsedRealtime()

    /**
     * Appended from whichever thread calls log; iterating it needs the list's own lock.
     */
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @Volatile
    var dumped = false

    private val timedOut = AtomicBoolean(false)
    val latch = CountDownLatch(1)

    fun log(
        message: String,
        important: Boolean
    ){
        val now = SystemClock.elapsedRealtime()
        val line = "[stop] $tag +${now - startMs}ms at=${now}ms $message"
        lines += line
        sink.apply(line, important)
    }

    // Reports only the first stuck stage; the trace so far is emitted and a dump thread is started.
    fun reportStuck(
        stage: String,
        afterMs: Long
    ) {
        // Only the first caller wins the swap; every later stuck report is dropped.
        if (!timedOut.compareAndSet(false, true)) return

        log("stuck at $stage after ${afterMs}ms", important = true)

        val snapshot: String
        // joinToString iterates, so it must hold the lock that log's appends take.
        synchronized(lines) {
            snapshot = lines.joinToString("\n")
        }

        sink.apply("[stop] $tag trace so far:\n$snapshot", true)

        // Daemon, so a blocked dump never keeps the process alive.
        val dumper = Thread(StopTask(5, this, snapshot), "lxbox-stop-dump")
        dumper.isDaemon = true
        dumper.start()
    }

    // Runs the action on a daemon thread and waits at most timeoutMs for it.
    // After the first 5 s (or the whole timeout if shorter) the stage is reported as stuck.
    suspend fun runWithTimeout(
        label: String,
        timeoutMs: Long,
        action: () -> Unit
    ): Boolean {
        log("$label begin", false)
        val t0 = SystemClock.elapsedRealtime()
        val result = CompletableDeferred<Result<Unit>>()
        val worker = Thread(StopTask(4, result, action), "lxbox-stop-$label")
        worker.isDaemon = true
        worker.start()

        // For 20 000 ms the waits are 5 000 ms and then 15 000 ms. For 2 000 ms, the stage is
        // reported stuck at 2 s, and the second wait of 0 ms returns null at once.
        val firstWaitMs = minOf(5_000L, timeoutMs)
        var outcome = withTimeoutOrNull(firstWaitMs) { result.await() }
        // Null means the wait ran out, not that the action failed.
        if (outcome == null) {
            reportStuck(label, SystemClock.elapsedRealtime() - t0)
            outcome = withTimeoutOrNull(timeoutMs - firstWaitMs) { result.await() }
        }

        val elapsed = SystemClock.elapsedRealtime() - t0
        return when {
            outcome == null -> {
                dumped = true
                log("$label TIMEOUT after ${elapsed}ms, abandoned (thread still blocked)", true)
                // The worker thread is left running, and the handler observes a completion that
                // arrives later.
                result.invokeOnCompletion(LateCompletionHandler(this, label, t0))
                false
            }
            outcome.isSuccess -> {
                log("$label done in ${elapsed}ms", false)
                true
            }
            else -> {
                log("$label failed in ${elapsed}ms: ${outcome.exceptionOrNull()}", true)
                false
            }
        }
    }

    @Throws(IOException::class)
    fun writeDump(first: String, second: String) {
        val all = "$first\n\n$second"
        // Anything over 1 048 576 characters is cut to that length before the marker is appended.
        val trimmed = if (all.length > (1024 * 1024)) all.substring(0, 1024 * 1024) + "\n…(truncated)" else all
        File(dir, "stop_stuck_goroutines.txt").writeText(trimmed)
    }


    companion object {
        @JvmField
        val GOROUTINE_PATTERN =
            Regex("""^goroutine \d+ \[(semacquire|sync\.(Mutex|RWMutex|WaitGroup|Cond))""")

        @JvmField
        val SKIPPED_FRAMES =
            listOf("CloseService", "Endpoint).Close", "closeBindLocked")
    }
}
