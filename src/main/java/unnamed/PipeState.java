/*
 * One open event pipe to the UI process: the frames waiting (queue), the stream the writer thread
 * writes them to (output), and the lock guarding both flags and queue. Producers signal notEmpty
 * (the same Condition as condition, which the writer awaits) after each offer; closed ends the
 * writer; writing and raw describe the frame in flight.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PipeState {
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition notEmpty = lock.newCondition();
    /** The writer's name for notEmpty: one Condition, two names. */
    public final Condition condition = notEmpty;
    public final EventQueue queue = new EventQueue();
    public final DataOutputStream output;
    public boolean closed;
    public boolean writing;
    public boolean raw;

    public PipeState(DataOutputStream output) {
        this.output = output;
    }

    /** Marks the pipe closed and wakes the writer so it ends. */
    public final void close() {
        lock.lock();
        try {
            closed = true;
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** True while frames wait or one is being written. */
    public final boolean hasPending() {
        lock.lock();
        try {
            return !closed && (writing || !queue.isEmpty());
        } finally {
            lock.unlock();
        }
    }
}
