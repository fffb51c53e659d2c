/*
 * Strings and the app language. The chosen language tag is kept in the "boxvpn_boot" preferences
 * under "app_language" ("system" follows the device). applyLocale makes this process's resources
 * use it; on API 33 and later pushLocale also hands it to the system's LocaleManager, so the
 * system settings page and other processes of the app show the same choice.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ResourceUtils {
    /** The tags setAppLanguage accepts; anything else is stored as "system". */
    public static final Set supportedTags = ArrayCopyUtils.toSet(new String[]{"system", "en", "ru"});

    /** The locale that the stored tag names (the device's for "system"). */
    public static Locale resolve(Context context) {
        String tag = storedTag(context);
        return "system".equals(tag) ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(tag);
    }

    /** Makes locale this process's default, so code formatting text (and the core) follows it. */
    public static void install(Locale locale) {
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }

    /** The stored language tag, "system" when none. */
    public static String storedTag(Context context) {
        String tag = context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getString("app_language", "system");
        return tag != null ? tag : "system";
    }

    /** Hands tag to the system as the app's locale ("system" clears the app's own choice). */
    public static void pushLocale(Context context, String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        LocaleManager manager = context.getSystemService(LocaleManager.class);
        LocaleList locales = "system".equals(tag) ? LocaleList.getEmptyLocaleList() : LocaleList.forLanguageTags(tag);
        manager.setApplicationLocales(locales);
    }

    /** Makes this process's resources use the stored tag (or the device locale for "system"). */
    public static void applyLocale(Context context) {
        String tag = storedTag(context);
        Locale locale = "system".equals(tag) ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Resources resources : new Resources[]{app.getResources(), context.getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * The language state on API 33 and later: the stored tag and the locales the system holds for
     * the app ("" when it follows the device).
     */
    public static Map languageState(Context context) {
        LocaleManager manager = context.getSystemService(LocaleManager.class);
        LinkedHashMap map = new LinkedHashMap();
        map.put("supported", Boolean.TRUE);
        map.put("tag", storedTag(context));
        map.put("system", manager.getApplicationLocales().toLanguageTags());
        return map;
    }

    /** The string resource id in the current language. */
    public static String localizedString(Context context, int id) {
        return context.getString(id);
    }

    public static String getString(Context context, int id, Object... args) {
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }
}
