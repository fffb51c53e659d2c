/*
 * The settings of an encoded video stream: container format, codec MIME type, bit rate, frame
 * rate, size, codec profile, bit depth, chroma subsampling and HDR format.
 */
package unnamed;

public final class ResolutionSpec {
    public final int format;
    public final String mimeType;
    public final int bitrate;
    public final int frameRate;
    public final int width;
    public final int height;
    public final int profile;
    public final int bitDepth;
    public final int chromaSubsampling;
    public final int hdrFormat;

    public ResolutionSpec(int format, String mimeType, int bitrate, int frameRate, int width, int height, int profile, int bitDepth, int chromaSubsampling, int hdrFormat) {
        this.format = format;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        this.profile = profile;
        this.bitDepth = bitDepth;
        this.chromaSubsampling = chromaSubsampling;
        this.hdrFormat = hdrFormat;
    }
}
