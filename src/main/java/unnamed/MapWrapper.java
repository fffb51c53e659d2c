/*
 * Keeps a LinkedHashMap, exposing it only as a plain Map.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapWrapper {
    public final Map map;

    public MapWrapper(LinkedHashMap map) {
        this.map = map;
    }
}
