/*
 * The rules a stream resolution is chosen by: preferred aspect ratio, resolution choice, an
 * optional filter, and the allowed mode (0 prefer capture rate).
 */
package unnamed;

public final class ResolutionSelection {
    public final AspectRatioChoice aspectRatio;
    public final ResolutionChoice resolution;
    public final Object filter;
    public final int mode;

    public ResolutionSelection(AspectRatioChoice aspectRatio, ResolutionChoice resolution, Object filter, int mode) {
        this.aspectRatio = aspectRatio;
        this.resolution = resolution;
        this.filter = filter;
        this.mode = mode;
    }
}
