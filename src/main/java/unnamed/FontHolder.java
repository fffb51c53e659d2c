/*
 * Reaches the font manager of its owner, to load the default fonts ahead of use.
 */
package unnamed;

public final class FontHolder {
    public final Owner3 owner;

    public FontHolder(Owner3 owner) {
        this.owner = owner;
    }

    /** The owner of the fonts. */
    public static final class Owner3 {
        public final FontManager fontManager;

        public Owner3(FontManager fontManager) {
            this.fontManager = fontManager;
        }
    }

    /** Loads fonts; the default ones can be loaded ahead of use. */
    public static final class FontManager {
        public volatile android.graphics.Typeface defaultTypeface;

        public void prefetchDefaultFontManager() {
            if (defaultTypeface == null) {
                defaultTypeface = android.graphics.Typeface.DEFAULT;
            }
        }
    }
}
