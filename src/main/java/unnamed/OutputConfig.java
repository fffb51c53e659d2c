/*
 * A built camera output configuration. A processing node's output is also described by one: which
 * use cases it feeds (targets), its pixel format and size, the part of the input it shows
 * (cropRect), its rotation and whether it is mirrored.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public final class OutputConfig {
    public final int targets;
    public final int format;
    public final Size size;
    public final Rect cropRect;
    public final int rotationDegrees;
    public final boolean mirroring;

    public OutputConfig(OutputConfiguration configuration) {
        this.targets = 0;
        this.format = 0;
        this.size = null;
        this.cropRect = null;
        this.rotationDegrees = 0;
        this.mirroring = false;
    }

    @Override
    public String toString() {
        return "OutputConfig(targets=" + targets + ", format=" + format + ", size=" + size + ", crop=" + cropRect
                + ", rotation=" + rotationDegrees + ", mirroring=" + mirroring + ")";
    }
}
