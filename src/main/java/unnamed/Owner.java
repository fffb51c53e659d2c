/*
 * Default values shared by the video parsers: defaultValue stands for a field a stream leaves
 * unset (-1).
 */
package unnamed;

public final class Owner {
    public static final int defaultValue = -1;

    /** For a camera state owner: the host whose registry holds its listeners. */
    private CameraStateHost host;

    public CameraStateHost host() {
        return host;
    }
}
