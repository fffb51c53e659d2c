/*
 * The :bg end of the event pipe to the UI. attach takes the write end of a pipe that the UI sent
 * with "uiAttached", closes the previous pipe and starts a writer thread (TaskDispatcher kind 5)
 * that sends queued frames as they come. publish queues one frame (e.g. "!reply" with the answer
 * of an invokeAsync call). current is the open pipe or null; connected says the writer runs;
 * dropped totals frames lost to full queues. coreLogEnabled is set while the UI listens to the
 * core log.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class BgEventPipeHolder {
    public static final BgEventPipeHolder INSTANCE = new BgEventPipeHolder();
    public static final Object lock = new Object();
    public static volatile PipeState current;
    public static volatile boolean connected;
    public static final AtomicLong dropped = new AtomicLong(0L);
    public static volatile boolean coreLogEnabled;

    private BgEventPipeHolder() {
    }

    /**
     * Installs the UI's pipe. A null descriptor only closes the current pipe.
     */
    public static void attach(ParcelFileDescriptor pfd) {
        PipeState previous;
        PipeState next = null;
        if (pfd != null) {
            next = new PipeState(new DataOutputStream(new BufferedOutputStream(
                    new ParcelFileDescriptor.AutoCloseOutputStream(pfd), 64 * 1024)));
        }
        synchronized (lock) {
            previous = current;
            current = next;
            connected = next != null;
        }
        if (previous != null) {
            previous.close();
        }
        if (next != null) {
            Thread writer = new Thread(new TaskDispatcher(next, 5), "lxbox-event-write");
            writer.setDaemon(true);
            writer.start();
        }
    }

    /**
     * Queues one frame on the current pipe; without a pipe, or once it closed, the frame is
     * dropped. Answers whether the frame was queued.
     */
    public static boolean publish(String name, Object payload) {
        PipeState pipe = current;
        if (pipe == null) {
            dropped.incrementAndGet();
            return false;
        }
        pipe.lock.lock();
        try {
            if (!pipe.closed) {
                pipe.queue.fifo.addLast(new PipeFrame(name, payload));
                pipe.notEmpty.signal();
                return true;
            }
            dropped.incrementAndGet();
            return false;
        } finally {
            pipe.lock.unlock();
        }
    }

    /** The UI stopped listening to the core log. */
    public static void releaseCoreLog() {
        coreLogEnabled = false;
    }

    /** True while the current pipe still has frames to write. */
    public static boolean hasPendingFrames() {
        PipeState pipe = current;
        return pipe != null && pipe.hasPending();
    }

    /**
     * A frame that stands in for one that could not be encoded: a reply keeps its id and carries
     * the error instead, so the waiting call fails rather than hangs; other frames are skipped
     * (null).
     */
    public static byte[] fallbackFrame(String name, Object payload, Throwable error) {
        if (!"!reply".equals(name) || !(payload instanceof Map)) {
            return null;
        }
        Map reply = new HashMap();
        reply.put("id", ((Map) payload).get("id"));
        reply.put("ec", "BG_CALL_FAILED");
        String message = error.getMessage();
        reply.put("em", "reply cannot be encoded: " + (message != null ? message : error.getClass().getSimpleName()));
        try {
            ByteBuffer buffer = BufferEncoder.INSTANCE.encode(reply);
            ((Buffer) buffer).flip();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        } catch (Throwable t) {
            Log.w("BgEventPipe", "fallback frame failed: " + t.getClass().getSimpleName());
            return null;
        }
    }
}
