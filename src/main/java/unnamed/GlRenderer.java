/*
 * Draws camera frames with GL (a render pipeline): the current GL context, the texture the input
 * is bound to, and the output surfaces it draws into.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class GlRenderer extends RenderPipeline {
    public volatile Object currentContext;
    public volatile int textureId;
    public final List<Surface> outputs = new ArrayList<>();

    public void registerOutput(Surface surface) {
        GlChecks.checkFlag(initialized, true);
        if (!outputs.contains(surface)) {
            outputs.add(surface);
        }
    }

    public void unregisterOutput(Surface surface) {
        outputs.remove(surface);
    }
}
