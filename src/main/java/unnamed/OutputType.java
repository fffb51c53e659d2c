/*
 * Where a camera output configuration sends its frames: a given Surface, or a target class of
 * which the surface comes later (deferred), or an ImageReader built from format and size.
 */
package unnamed;

public enum OutputType {
    SURFACE,
    SURFACE_TEXTURE,
    SURFACE_HOLDER,
    MEDIA_CODEC,
    MEDIA_RECORDER,
    IMAGE_READER
}
