/*
 * Chaining of futures: transformAsync continues a future with another one, addCallback reports its
 * outcome to a callback; both run on the given executor.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor
import java.util.function.Function

object FutureUtils {
    fun <I, O> transformAsync(
        future: CompletableFuture<I>,
        function: Function<I, CompletableFuture<O>>,
        executor: Executor,
    ): CompletableFuture<O> = future.thenComposeAsync(function, executor)

    fun addCallback(future: CompletableFuture<*>, callback: FutureCallback, executor: Executor) {
        future.whenCompleteAsync({ value, error ->
            if (error == null) callback.onSuccess(value)
            else callback.onFailure(if (error is CompletionException) error.cause ?: error else error)
        }, executor)
    }
}
