/*
 * The GL pipeline of a render processor: whether it is initialized, its GL thread, the input
 * format it is set up for and the surface it draws to. reconfigure sets it up again for the
 * current input format on the given surface.
 */
package unnamed;

import android.util.Log;

public class RenderPipeline {
    public volatile boolean initialized;
    public volatile Thread glThread;
    public volatile InputFormat inputFormat = InputFormat.DEFAULT;
    public volatile Object outputSurface;
    public volatile int configurations;

    public void reconfigure(Object surface) {
        GlChecks.checkFlag(initialized, true);
        outputSurface = surface;
        configurations++;
        Log.d("RenderPipeline", "configured for " + inputFormat);
    }
}
