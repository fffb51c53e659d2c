/*
 * Processes two camera inputs with GL into shared outputs: its renderer, the GL thread's handler
 * and executor, the two input textures, the output surfaces and the number of inputs.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DualSurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final DualGlRenderer renderer = new DualGlRenderer();
    public final Handler glHandler;
    public final GlExecutor glExecutor;
    public final Map<OutputSurface, Surface> outputSurfaces = new LinkedHashMap<>();
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
    public int inputCount;
    public volatile long frames;

    public DualSurfaceProcessor(Handler glHandler) {
        this.glHandler = glHandler;
        this.glExecutor = new GlExecutor(glHandler);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        SurfaceTexture primary = primaryTexture;
        if (primary != null) {
            primary.updateTexImage();
        }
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
