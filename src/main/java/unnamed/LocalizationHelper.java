/*
 * Looks up the app's strings for the UI, in the current or a given locale.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public final class LocalizationHelper {
    public final Context context;

    public LocalizationHelper(Context context) {
        this.context = context;
    }

    /** The locale of a tag such as "fr", "pt-BR" or "zh_Hant_TW". */
    public static Locale localeFromString(String tag) {
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
