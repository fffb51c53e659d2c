/*
 * Pushes values into the shared background event pipe for one fixed key, in one of two modes
 * chosen at construction. accept reads the static pipe once, does nothing when it is null or
 * closed, and otherwise mutates its queue while holding the pipe's lock. After each offer it
 * signals notEmpty so a waiting consumer wakes. Any failure is logged with only the exception's
 * class name and is swallowed, and the lock is always released in finally.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayDeque;

public final class PipeEventSink implements EventConsumer {
    public final String key;
    /**
     * When true, only the newest value per key survives until drained; when false, every value is
     * queued in arrival order.
     */
    public final boolean conflate;

    public PipeEventSink(String key, boolean conflate) {
        this.key = key;
        this.conflate = conflate;
    }

    @Override
    public final void accept(Object value) {
        if (this.conflate) {
            BgEventPipeHolder holder = BgEventPipeHolder.INSTANCE;
            String key = this.key;
            // Copied into a local so the null check, lock and unlock all use the same pipe
            // instance.
            PipeState pipeState = BgEventPipeHolder.current;
            if (pipeState != null) {
                pipeState.lock.lock();
                try {
                    if (!pipeState.closed) {
                        EventQueue queue = pipeState.queue;
                        // Conflated topics keep only the latest value per key.
                        queue.latest.put(key, value);
                        pipeState.notEmpty.signal();
                    }
                } catch (Throwable th) {
                    Log.w("BgEventPipe", "offer(" + key + ") failed: " + th.getClass().getSimpleName());
                } finally {
                    pipeState.lock.unlock();
                }
            }
        } else {
            BgEventPipeHolder holder = BgEventPipeHolder.INSTANCE;
            String key = this.key;
            PipeState pipeState = BgEventPipeHolder.current;
            if (pipeState != null) {
                pipeState.lock.lock();
                try {
                    if (!pipeState.closed) {
                        EventQueue queue = pipeState.queue;
                        ArrayDeque fifo = queue.fifo;
                        // FIFO topics are bounded; overflow is only counted.
                        if (fifo.size() >= 512) {
                            queue.dropped += 1L;
                        } else {
                            fifo.addLast(new KeyValue(key, value));
                        }
                        // Signalled even when the value was dropped, so a consumer still wakes and
                        // can see the full queue.
                        pipeState.notEmpty.signal();
                    }
                } catch (Throwable th) {
                    Log.w("BgEventPipe", "offer(" + key + ") failed: " + th.getClass().getSimpleName());
                } finally {
                    pipeState.lock.unlock();
                }
            }
        }
    }
}
