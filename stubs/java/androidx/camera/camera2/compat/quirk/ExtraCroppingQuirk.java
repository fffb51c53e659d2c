/*
 * Stand-in for androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk (CameraX, served only as an
 * AAR). Marks devices whose camera crops more than requested; a quirk registry holds an instance
 * when the device is affected. affectedModels maps upper-cased model names to the SDK range they
 * are affected on (null for every SDK). CameraX's own device table is not reproduced here, so the
 * map starts empty and no device is listed.
 */
package androidx.camera.camera2.compat.quirk;

import android.util.Range;

import java.util.LinkedHashMap;

public class ExtraCroppingQuirk {
    public static final LinkedHashMap<String, Range<Integer>> affectedModels = new LinkedHashMap<>();

    public ExtraCroppingQuirk() {
    }
}
