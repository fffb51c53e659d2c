/*
 * Told of a transfer's progress: how many files are done, the bytes so far, and whether it ended.
 */
package unnamed

fun interface TransferProgress {
    fun update(completed: Int, totalBytes: Long, finished: Boolean)
}
