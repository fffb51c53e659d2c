/*
 * Launches a coroutine in a scope from Java: the context and start mode may be null for the
 * scope's own context and an immediate start. The last argument is the caller's mask of the
 * arguments it left out, kept for the call's shape.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

object Coroutines {
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend (CoroutineScope) -> kotlin.Unit,
        mask: Int,
    ): CancellableJob =
        CancellableJob(
            scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) {
                block(this)
            },
        )
}
