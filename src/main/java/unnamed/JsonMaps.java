/*
 * Turns parsed JSON into the plain maps and lists the control channel carries: objects become
 * ordered maps, arrays lists, JSON null becomes null; strings, numbers and booleans stay as they are.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonMaps {
    public static Map toMap(JSONObject obj) {
        LinkedHashMap out = new LinkedHashMap();
        Iterator keys = obj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            out.put(key, toPlain(obj.opt(key)));
        }
        return out;
    }

    public static List toList(JSONArray arr) {
        ArrayList out = new ArrayList(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            out.add(toPlain(arr.opt(i)));
        }
        return out;
    }

    private static Object toPlain(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return toList((JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }
}
