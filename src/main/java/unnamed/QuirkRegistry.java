/*
 * The camera workarounds that apply to this device, by class; a quirk is present once registered.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QuirkRegistry {
    private static final ConcurrentHashMap<Class, Object> quirks = new ConcurrentHashMap<>();

    public static Map<Class, Object> getQuirks() {
        return quirks;
    }
}
