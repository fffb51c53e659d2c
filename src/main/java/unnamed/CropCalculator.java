/*
 * Scales a reference bit rate to other stream settings, in proportion to bit depth, frame rate,
 * width and height.
 */
package unnamed;

public final class CropCalculator {
    public static int compute(int baseBitrate, int actualBitDepth, int baseBitDepth, int actualFrameRate, int baseFrameRate, int actualWidth, int baseWidth, int actualHeight, int baseHeight) {
        double scaled = baseBitrate
                * ((double) actualBitDepth / baseBitDepth)
                * ((double) actualFrameRate / baseFrameRate)
                * ((double) actualWidth / baseWidth)
                * ((double) actualHeight / baseHeight);
        return (int) scaled;
    }
}
