/*
 * A flow whose producer (task) runs in context and hands its items on through a buffer of the given
 * capacity (-2: the default size), applying the overflow policy when the buffer is full.
 */
package unnamed

class BufferedFlow(
    task: SuspendTask,
    context: CoroutineContext,
    capacity: Int,
    policy: OverflowPolicy,
)
