/*
 * Settings of one recorder made over the Recorder channels (-1 where no aspect ratio or bit rate
 * was given), and a recording prepared from it to an output path.
 */
package unnamed;

public final class RecorderSettings {
    public final long aspectRatio;
    public final long targetVideoEncodingBitRate;
    public final Object qualitySelector;

    public RecorderSettings(Number aspectRatio, Number targetVideoEncodingBitRate, Object qualitySelector) {
        this.aspectRatio = aspectRatio == null ? -1 : aspectRatio.longValue();
        this.targetVideoEncodingBitRate = targetVideoEncodingBitRate == null ? -1 : targetVideoEncodingBitRate.longValue();
        this.qualitySelector = qualitySelector;
    }

    public static final class PendingRecording {
        public PendingRecording(RecorderSettings recorder, String path) {
        }
    }
}
