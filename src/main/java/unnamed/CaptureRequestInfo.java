/*
 * One capture request with its options (JPEG quality, rotation), read with a default.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CaptureRequestInfo {
    public static final String QUALITY_OPTION = "camerax.core.captureConfig.jpegQuality";
    public static final String ROTATION_OPTION = "camerax.core.captureConfig.rotation";

    public final Options options = new Options();

    /** Options by key. */
    public static final class Options {
        public final Map<String, Object> values = new HashMap<>();

        public Object retrieve(String key, Object fallback) {
            Object value = values.get(key);
            return value != null ? value : fallback;
        }
    }
}
