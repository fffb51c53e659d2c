/*
 * Produces the child jobs of a WatchedJob from its current state. A lone ChildEntry yields one
 * child, a PendingState walks its node list, and any other state yields nothing.
 */
package unnamed

class ListWalkCoroutine(
    private val job: WatchedJob,
) {

    // Yields the child jobs attached to the job's current state.
    suspend fun SequenceScope<WatchedJob>.invoke() {
        val state = WatchedJob.stateUpdater.get(job)
        if (state is ChildEntry) {
            yield(state.childJob)
            return
        }
        if (state !is PendingState) return
        val list = state.nodeList() ?: return
        var entry = LinkedEntry.nextUpdater.get(list) as LinkedEntry
        // The list is circular with itself as head, so the walk stops on returning to it.
        while (entry != list) {
            if (entry is ChildEntry) {
                yield(entry.childJob)
            }
            entry = entry.nextEntry()
        }
    }

}
