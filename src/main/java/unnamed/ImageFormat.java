/*
 * The kinds of image format a camera stream surface can have; SurfaceConfig maps each to its
 * platform format code.
 */
package unnamed;

public enum ImageFormat {
    PRIV,
    YUV,
    JPEG,
    JPEG_R,
    RAW
}
