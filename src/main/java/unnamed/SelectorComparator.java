/*
 * Orders values by a key picked by kind: kind 1 orders exit records (JSONObject) by their
 * "timestamp", oldest first, a missing timestamp counting as 0.
 */
package unnamed;

import org.json.JSONObject;

import java.util.Comparator;

public final class SelectorComparator implements Comparator {
    public SelectorComparator(int kind) {
    }

    @Override
    public int compare(Object a, Object b) {
        return Long.compare(((JSONObject) a).optLong("timestamp"), ((JSONObject) b).optLong("timestamp"));
    }
}
