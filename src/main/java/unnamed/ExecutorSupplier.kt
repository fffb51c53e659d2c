/*
 * The executor for short follow-up work of futures: the shared background pool.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.ForkJoinPool

object ExecutorSupplier {
    @JvmStatic
    fun defaultExecutor(): Executor = ForkJoinPool.commonPool()
}
