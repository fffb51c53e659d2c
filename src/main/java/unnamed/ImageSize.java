/*
 * Reference stream sizes that camera surface combinations are described with, with their pixel
 * dimensions.
 */
package unnamed;

public enum ImageSize {
    X_VGA(1024, 768),
    S720P_16_9(1280, 720),
    S1080P_4_3(1440, 1080),
    S1080P_16_9(1920, 1080),
    S1440P_16_9(2560, 1440),
    UHD(3840, 2160);

    ImageSize(int width, int height) {
    }
}
