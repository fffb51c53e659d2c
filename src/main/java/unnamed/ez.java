/*
 * List-building helpers: j() starts an empty list builder, c(builder) finishes it; w() and L(file)
 * locate and read the Taildrop settings file.
 */
package unnamed;

public final class ez {
    public static hq0 j() {
        return new hq0();
    }

    public static hq0 c(hq0 builder) {
        return builder;
    }

    /** The Taildrop settings file the UI writes: {"off_tags": [endpoint tags Taildrop is off for]}. */
    public static java.io.File w() {
        return new java.io.File(AppContextUtils.appContext().getFilesDir(), "taildrop_settings.json");
    }

    /** The file's text, or null when it is missing or cannot be read. */
    public static String L(java.io.File file) {
        return AppContextUtils.readTextOrNull(file);
    }
}
