/*
 * Reads the arrays of the routing index JSON: the objects of an array (other items skipped) and
 * its non-empty strings; a missing array reads as empty.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class IndexJson {
    public static List<JSONObject> objects(JSONArray array) {
        ArrayList<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    public static List<String> strings(JSONArray array) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object v = array.opt(i);
            if (v instanceof String && !((String) v).isEmpty()) {
                out.add((String) v);
            }
        }
        return out;
    }
}
