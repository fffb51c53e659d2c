/*
 * Processes camera frames with GL on its own GL thread: its renderer (also reached as pipeline),
 * the GL thread's handler and executor, the output surfaces by output, the snapshots waiting for
 * the next frame and the number of inputs. submit runs a task on the GL thread, or onRejected
 * instead once the processor is released.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public final class RenderProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final GlRenderer renderer = new GlRenderer();
    public final RenderPipeline pipeline = renderer;
    public final HandlerThread glThread;
    public final Handler glHandler;
    public final GlExecutor glExecutor;
    public final Map<OutputSurface, Surface> outputSurfaces = new LinkedHashMap<>();
    public final List<PendingSnapshot> pendingSnapshots = new ArrayList<>();
    public volatile boolean released;
    public int inputCount;
    public volatile long frames;

    public RenderProcessor() {
        glThread = new HandlerThread("GL Thread");
        glThread.start();
        renderer.glThread = glThread;
        glHandler = new Handler(glThread.getLooper());
        glExecutor = new GlExecutor(glHandler);
    }

    public void submit(Runnable task, Runnable onRejected) {
        if (released) {
            onRejected.run();
            return;
        }
        try {
            glExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            onRejected.run();
        }
    }

    /** Stops taking work and ends the GL thread. */
    public void release() {
        if (!released) {
            released = true;
            glThread.quitSafely();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        texture.updateTexImage();
        frames++;
    }

    /** An output was closed: it stops being drawn into. */
    public void onOutputClosed(OutputSurface output) {
        Surface surface = outputSurfaces.remove(output);
        if (surface != null) {
            renderer.unregisterOutput(surface);
        }
    }
}
