/*
 * A future that the recorder completes when an encoder has stopped.
 */
package unnamed

import java.util.concurrent.CompletableFuture

class ResultCompleter : CompletableFuture<Any?>()
