/*
 * Lists the supported preview sizes for a camera. getPreviewSize returns null unless an
 * implementation overrides it.
 */
package unnamed;

import android.util.Size;

import java.util.List;

public interface PreviewSizeProvider {
    public static final PreviewDefaults DEFAULT = new PreviewDefaults();

    default Size getPreviewSize(CaptureKey captureConfig, CameraSpec cameraSpec) {
        return null;
    }

    List getSupportedSizes(CameraSpec cameraSpec);
}
