/*
 * The camera quirks that apply to this device, found once from its model and SDK level. get gives
 * the quirk of a class, or null when the device does not have it.
 */
package unnamed;

import android.os.Build;
import android.util.Range;

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DeviceQuirkRegistry {
    private static DeviceQuirkRegistry instance;

    public final List<Object> quirks;

    private DeviceQuirkRegistry(List<Object> quirks) {
        this.quirks = quirks;
    }

    public static synchronized DeviceQuirkRegistry all() {
        if (instance == null) {
            List<Object> found = new ArrayList<>();
            String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
            if (ExtraCroppingQuirk.affectedModels.containsKey(model)) {
                Range<Integer> range = ExtraCroppingQuirk.affectedModels.get(model);
                if (range == null || range.contains(Build.VERSION.SDK_INT)) {
                    found.add(new ExtraCroppingQuirk());
                }
            }
            instance = new DeviceQuirkRegistry(found);
        }
        return instance;
    }

    public Object get(Class<?> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
