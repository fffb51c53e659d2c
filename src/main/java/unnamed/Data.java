/*
 * The app's local copies of Taildrop files: the tag -> directory mapping read from its JSON text,
 * and deleting a saved file once the core has dropped it.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Data {
    /**
     * The (tag, directory) pairs of a JSON object such as {"ts-ep":"/sdcard/Download/lxbox"}, in
     * the object's order; entries whose value is not a string are skipped, and text that is no
     * JSON object gives an empty list.
     */
    public static List parseDirectories(String json) {
        ArrayList out = new ArrayList();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator keys = obj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = obj.opt(key);
                if (value instanceof String) {
                    out.add(new ValuePair(key, value));
                }
            }
        } catch (Throwable e) {
            // unreadable mapping: no directories
        }
        return out;
    }

    /**
     * Deletes the local copy of a received file from the tag's directory; a missing mapping, a
     * blank name or a missing file leaves everything as it is.
     */
    public static boolean delete(Context context, String tag, String name) {
        if (tag == null || name == null || name.length() == 0) {
            return false;
        }
        String json = TaildropDirs.cachedJson;
        if (json == null) {
            json = AppContextUtils.readTextOrNull(new File(context.getFilesDir(), "taildrop_dirs.json"));
            if (json == null) {
                return false;
            }
        }
        for (Object item : parseDirectories(json)) {
            ValuePair pair = (ValuePair) item;
            if (tag.equals(pair.first)) {
                File file = new File((String) pair.second, name);
                // The name must stay inside the directory (no "../" escapes).
                if (!name.contains("/") && file.isFile()) {
                    return file.delete();
                }
                return false;
            }
        }
        return false;
    }
}
