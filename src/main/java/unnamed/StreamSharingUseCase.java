/*
 * Configuration holder that returns its OptionBundle through getConfig for the use-case,
 * image-output and thread settings interfaces. It also defines the stream-sharing capture-types
 * option key, whose value type is List.
 */
package unnamed;

import java.util.List;

public final class StreamSharingUseCase implements UseCaseSettings, ImageOutputSettings, ThreadSettings {
    public static final CameraOption CAPTURE_TYPES;
    public final OptionBundle mConfig;

    static {
        Class<List> cls = List.class;
        CAPTURE_TYPES = new CameraOption("camerax.core.streamSharing.captureTypes", cls, null);
    }

    public StreamSharingUseCase(OptionBundle config) {
        this.mConfig = config;
    }

    @Override
    public final OptionContainer getConfig() {
        return this.mConfig;
    }
}
