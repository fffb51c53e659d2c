/*
 * The bodies of the stop watchdog's threads, chosen by kind. Kind 4 runs one stop stage (second,
 * a () -> Unit) and completes first, a CompletableDeferred<Result<Unit>>, with its outcome. Kind 5
 * is the dump thread of a stuck stop: first is the StopWatchdog, second the trace so far; it
 * writes the trace and the stacks of every thread of the process to the watchdog's dump file,
 * then opens the watchdog's latch.
 */
package unnamed

import java.io.IOException
import kotlin.Result
import kotlin.Unit
import kotlinx.coroutines.CompletableDeferred

class StopTask(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            4 -> {
                val result = first as CompletableDeferred<Result<Unit>>
                val action = second as () -> Unit
                // A stage that throws completes with its failure; the watchdog logs it.
                result.complete(runCatching { action() })
            }
            else -> {
                val watchdog = first as StopWatchdog
                val trace = second as String
                try {
                    watchdog.writeDump(trace, threadDump())
                    watchdog.log("stuck dump written", false)
                } catch (e: IOException) {
                    watchdog.log("stuck dump failed: $e", true)
                } finally {
                    watchdog.latch.countDown()
                }
            }
        }
    }

    // The core runs inside this process, so its blocked workers are among these threads.
    private fun threadDump(): String {
        val out = StringBuilder()
        for ((thread, frames) in Thread.getAllStackTraces()) {
            out.append("thread ").append(thread.id).append(" [").append(thread.state).append("] ")
                .append(thread.name).append(":\n")
            for (frame in frames) {
                out.append("    ").append(frame).append('\n')
            }
            out.append('\n')
        }
        return out.toString()
    }
}
