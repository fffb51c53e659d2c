/*
 * Stores one stream's settings in final fields and renders them as text; the size is required,
 * while the other references may be null.
 */
package unnamed;

import android.util.Size;

import java.util.List;

/**
 * Base class that contains the configurable parameters for a stream.
 *
 * This class defines the properties used to configure a stream,
 * including its size (resolution), image format, camera identifier, and mirror mode.
 *
 * @property size The dimensions [Size] of the stream.
 * @property format The internal image format of the stream.
 * @property cameraId The camera ID associated with the stream, nullable.
 * @property mirrorMode The [MirrorModeOption] for the stream.
 * @property dynamicRangeProfile The [DynamicRangeOption] for the stream.
 * @property streamUseCase The [StreamUseCaseOption] for the stream.
 * @property streamUseHint The [StreamUseHintOption] for the stream.
 * @property sensorPixelModes The sensor pixel modes of the stream.
 */
public abstract class StreamConfig {
    public final Size size;
    public final int format;
    public final String cameraId;
    public final MirrorModeOption mirrorMode;
    public final DynamicRangeOption dynamicRangeProfile;
    public final StreamUseCaseOption streamUseCase;
    public final StreamUseHintOption streamUseHint;
    public final List sensorPixelModes;

    public StreamConfig(Size size, int format, String cameraId, MirrorModeOption mirrorMode, DynamicRangeOption dynamicRangeProfile, StreamUseCaseOption streamUseCase, StreamUseHintOption streamUseHint, List sensorPixelModes) {
        // getClass throws NullPointerException when size is null, before any field is assigned; no
        // other argument is checked.
        size.getClass();
        this.size = size;
        this.format = format;
        this.cameraId = cameraId;
        this.mirrorMode = mirrorMode;
        this.dynamicRangeProfile = dynamicRangeProfile;
        this.streamUseCase = streamUseCase;
        this.streamUseHint = streamUseHint;
        // The list reference is stored as given, not copied.
        this.sensorPixelModes = sensorPixelModes;
    }

    @Override
    public final String toString() {
        // format is printed through ImageFormatUtil.of rather than as the raw int.
        StringBuilder builder = new StringBuilder("Config(size=").append(size).append(", format=").append((Object) ImageFormatUtil.of(format)).append(", camera=");
        String str = cameraId;
        Object id = null;
        // A null cameraId prints as "null", because id stays null and append writes that word;
        // only a non-null id goes through CameraIdUtil.of.
        if (str != null) {
            id = CameraIdUtil.of(str);
        }
        builder.append(id);
        // timestampBase is always printed as null, since no field holds it; the list prints
        // through its own toString, and ')' closes the text.
        builder.append(", mirrorMode=").append(mirrorMode).append(", timestampBase=null, dynamicRangeProfile=").append(dynamicRangeProfile).append(", streamUseCase=").append(streamUseCase).append(", streamUseHint=").append(streamUseHint).append(", sensorPixelModes=").append(sensorPixelModes).append(')');
        return builder.toString();
    }
}
