/*
 * The description of the command ("service") files this device may send over Taildrop, as the
 * UI stores it in the app's files directory (service_registry.json): the file format, the name
 * prefix of built files and the largest file the receiving side takes.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public final class TaildropServiceRegistry {
    public static final String FILE_NAME = "service_registry.json";

    public final String format;
    public final String namePrefix;
    public final int maxBytes;

    public TaildropServiceRegistry(String format, String namePrefix, int maxBytes) {
        this.format = format;
        this.namePrefix = namePrefix;
        this.maxBytes = maxBytes;
    }

    /** The stored registry, or null when none is stored or it cannot be parsed. */
    public static TaildropServiceRegistry load(Context context) {
        String text = AppContextUtils.readTextOrNull(new File(context.getFilesDir(), FILE_NAME));
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new TaildropServiceRegistry(json.optString("format", "json"),
                    json.optString("name_prefix", "lxbox-service"), json.optInt("max_bytes", 65536));
        } catch (Throwable e) {
            return null;
        }
    }
}
