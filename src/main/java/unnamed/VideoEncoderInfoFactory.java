/*
 * Finds encoder information for a video MIME type using the codecs looked up for it; a
 * ConfigException is logged as a warning and gives null, while a null MIME type throws.
 */
package unnamed;

import java.util.Objects;

public final class VideoEncoderInfoFactory {

    public static EncoderInfo from(String videoMimeType) {
        Objects.requireNonNull(videoMimeType);
        try {
            return EmptySentinel.resolve(new EncoderQuery(MimeCodecs.lookup(videoMimeType), videoMimeType), null);
        } catch (ConfigException e) {
            AppLog.warn("VideoEncoderInfoImpl", "Unable to find a VideoEncoderInfoImpl", e);
            return null;
        }
    }
}
