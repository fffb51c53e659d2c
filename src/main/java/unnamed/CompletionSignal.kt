/*
 * Completed once, when a one-time step has finished; isDone tells whether it has.
 */
package unnamed

import java.util.concurrent.CompletableFuture

class CompletionSignal : CompletableFuture<Any?>()
