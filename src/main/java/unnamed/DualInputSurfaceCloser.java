/*
 * Runs when a dual processor's input surface is no longer used: releases the texture and the
 * surface and counts the input off.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class DualInputSurfaceCloser implements Runnable {
    public final DualSurfaceProcessor processor;
    public final SurfaceTexture texture;
    public final Surface surface;

    public DualInputSurfaceCloser(DualSurfaceProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void run() {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.inputCount--;
    }
}
