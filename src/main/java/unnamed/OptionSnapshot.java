/*
 * An immutable copy of a set of camera options.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OptionSnapshot {
    private OptionSnapshot(Map<CameraOption, Object> options) {
    }

    public static OptionSnapshot of(MutableOptions source) {
        return new OptionSnapshot(Collections.unmodifiableMap(new LinkedHashMap<>(source.options)));
    }
}
