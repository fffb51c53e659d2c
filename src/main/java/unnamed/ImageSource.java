/*
 * Two image sources, camera and gallery, each with a fixed integer code.
 */
package unnamed;

public enum ImageSource {
    CAMERA(0),
    GALLERY(1);

    public static final SelectorCompanion LOOKUP = new SelectorCompanion(17);
    public final int code;

    private ImageSource(int code) {
        this.code = code;
    }
}
