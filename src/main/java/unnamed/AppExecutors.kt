/*
 * Executors of the app's own: callback runs platform callbacks on the thread that delivers them,
 * for callbacks that only resume a waiting coroutine.
 */
package unnamed

import java.util.concurrent.Executor

object AppExecutors {
    val callback: Executor = Executor { it.run() }
}
