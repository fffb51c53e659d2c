/*
 * Key/value tags attached to a camera capture request and read back from its result.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class CaptureTags {
    public static final CaptureTags EMPTY = new CaptureTags(Collections.emptyMap());

    public CaptureTags(Map<String, Object> tags) {
    }
}
