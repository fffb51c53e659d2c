/*
 * Answers preview-size and frame queries for one MIME type from a capability table built by the
 * encoder info factory. Each query first checks that the camera passed in equals the camera stored
 * in that table, and gives an empty answer otherwise.
 */
package unnamed;

import android.util.Size;

import java.util.List;
import java.util.Set;

/**
 * Video capabilities for one MIME type. They are computed lazily and only returned
 * for the camera they were computed for.
 */
public final class MimeVideoCapabilities implements PreviewSizeProvider {
    public final String mimeType;
    public final CameraDescriptor cameraInfo;
    public final LazyValue capabilities;

    public MimeVideoCapabilities(String mimeType, CameraDescriptor cameraInfo, VideoEncoderInfoFactory videoEncoderInfoFactory) {
        // getClass throws NullPointerException for a null argument before any field is set.
        mimeType.getClass();
        cameraInfo.getClass();
        videoEncoderInfoFactory.getClass();
        this.mimeType = mimeType;
        this.cameraInfo = cameraInfo;
        capabilities = new LazyValue(new Sender(7, videoEncoderInfoFactory, this));
    }

    @Override
    public final Size getPreviewSize(CaptureKey captureKey, CameraSpec cameraInfo) {
        captureKey.getClass();
        LazyValue lazy = capabilities;
        // Compares the argument, not the cameraInfo field, with the table's camera; a mismatch
        // returns null instead of a size.
        if (!CapabilityUtil.areEqual(cameraInfo, ((CapabilityData) lazy.getValue()).camera)) {
            return null;
        }

        Size size = (Size) ((CapabilityData) lazy.getValue()).sizes.get(captureKey);
        return size;
    }

    @Override
    public final List getFrames(CameraSpec cameraInfo) {
        LazyValue lazy = capabilities;
        if (!CapabilityUtil.areEqual(cameraInfo, ((CapabilityData) lazy.getValue()).camera)) {
            return EmptyItemList.INSTANCE;
        }

        // The frames are the capture keys of the sizes map, in the map's iteration order.
        Set keySet = ((CapabilityData) lazy.getValue()).sizes.keySet();
        return CollectionUtil.toList(keySet);
    }

    @Override
    public final String toString() {
        return "MimeMatchedVideoCapabilities(mime=" + mimeType + ", cameraInfo=" + cameraInfo + ")";
    }
}
