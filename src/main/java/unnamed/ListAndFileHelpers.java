/*
 * List-building helpers: newListBuilder() starts an empty list builder, build(builder) finishes it;
 * taildropSettingsFile() locates the Taildrop settings file.
 */
package unnamed;

public final class ListAndFileHelpers {
    public static ListBuilder newListBuilder() {
        return new ListBuilder();
    }

    public static ListBuilder build(ListBuilder builder) {
        return builder;
    }

    /** The Taildrop settings file the UI writes: {"off_tags": [endpoint tags Taildrop is off for]}. */
    public static java.io.File taildropSettingsFile() {
        return new java.io.File(AppContextUtils.appContext().getFilesDir(), "taildrop_settings.json");
    }
}
