/*
 * A GL renderer with two inputs, each bound to its own texture.
 */
package unnamed;

public final class DualGlRenderer extends GlRenderer {
    public volatile int primaryTextureId;
    public volatile int secondaryTextureId;
}
