/*
 * An audio source for a recording, driven on its own executor: its state (configured, started,
 * released), the callback told about errors, the reader of captured buffers, the emitter that
 * passes them on, and the latest amplitude. Capture starts and stops with the state.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioSourceHolder {
    public final Executor executor = Executors.newSingleThreadExecutor();
    public volatile AudioSourceState state = AudioSourceState.CONFIGURED;
    public volatile AudioCallback callback;
    public final Reader reader = new Reader();
    public final Emitter emitter = new Emitter(executor);
    /** Latest amplitude of the captured audio, 0 to 1. */
    public volatile double amplitude;
    /** The listener set through setCallback's executor path (ExecuteTask), and its executor. */
    public volatile Object listener;
    public volatile Executor callbackExecutor;
    public volatile boolean capturing;

    /** Moves to the state numbered code (1 configured, 2 started, 3 released). */
    public void setState(int code) {
        state = AudioSourceState.values()[code - 1];
        if (state == AudioSourceState.STARTED) {
            capturing = true;
        }
    }

    public void setCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public void stopCapture() {
        capturing = false;
        amplitude = 0.0;
    }

    /** Drops what capture left behind: the listener, its executor and the amplitude. */
    public void cleanUp() {
        stopCapture();
        listener = null;
        callbackExecutor = null;
    }

    /** Reads the captured buffers until closed. */
    public static final class Reader {
        public final AtomicBoolean closed = new AtomicBoolean(false);
    }
}
