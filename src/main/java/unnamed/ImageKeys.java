/*
 * Option keys of image-producing camera use cases.
 */
package unnamed;

/**
 * Shared option keys for flash mode and resolution selection, each typed with the class its value
 * must have.
 */
public final class ImageKeys {
    public static final CameraOption FLASH_MODE = new CameraOption("camerax.core.imageCapture.flashMode", Integer.class, null);
    public static final CameraOption RESOLUTION_SELECTION = new CameraOption("camerax.core.imageOutput.resolutionSelection", ResolutionSelection.class, null);
}
