/*
 * Runs when a preview processor's input surface is no longer used: releases the texture and the
 * surface and counts the input off.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class InputSurfaceCloser implements Runnable {
    public final RenderProcessor processor;
    public final SurfaceTexture texture;
    public final Surface surface;

    public InputSurfaceCloser(RenderProcessor processor, InputSurfaceRequest request, SurfaceTexture texture, Surface surface) {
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
