/*
 * Buffers messages in a LinkedBlockingQueue, held to 4096 entries by a size check, and hands them
 * to the processor by posting one drain task to the Handler. The atomic scheduled flag is shared
 * with that task, so any number of enqueues between drains leads to a single post.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A queue whose drain task is posted to the [Handler].
 *
 * The queue is bounded to 4096 items. If the queue is full, the message is dropped.
 */
public final class HandlerMessageQueue {
    public final Handler handler;
    public final BoxTask processor;
    public final LinkedBlockingQueue queue;
    public final AtomicBoolean scheduled;
    public final TaskDispatcher drainTask;

    public HandlerMessageQueue(Handler handler, BoxTask processor) {
        this.handler = handler;
        this.processor = processor;
        queue = new LinkedBlockingQueue<>();
        scheduled = new AtomicBoolean(false);
        drainTask = new TaskDispatcher(this, 26);
    }

    public final void enqueue(Object msg) {
        LinkedBlockingQueue queue = this.queue;
        // At 4096 queued items the message is discarded without notice, but the drain is still
        // requested below.
        if (queue.size() < 4096) {
            queue.offer(msg);
        }
        // Post the drain task only once until it resets the flag.
        if (scheduled.compareAndSet(false, true)) {
            handler.post(drainTask);
        }
    }
}
