/*
 * A mutable set of camera options, each value stored under its CameraOption key.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MutableOptions {
    public final LinkedHashMap<CameraOption, Object> options = new LinkedHashMap<>();

    public void insertOption(CameraOption option, Object value) {
        options.put(option, value);
    }
}
