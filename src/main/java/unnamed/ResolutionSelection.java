/*
 * The rules a stream resolution is chosen by: preferred aspect ratio, resolution choice, an
 * optional filter, and the allowed mode (0 prefer capture rate).
 */
package unnamed;

public final class ResolutionSelection {
    public ResolutionSelection(AspectRatioChoice aspectRatio, ResolutionChoice resolution, Object filter, int mode) {
    }
}
