/*
 * Chooses cameras by lens facing (0 front, 1 back, null any). DEFAULT picks the back camera.
 * filter keeps the camera infos whose lens facing matches; camera2 characteristics are read for
 * it, and infos of unknown facing only pass a selector without a requirement.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);
    public static final CameraSelector DEFAULT = DEFAULT_BACK_CAMERA;

    public final Integer lensFacing;

    public CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static Integer lensFacingOf(Object cameraInfo) {
        if (cameraInfo instanceof CameraCharacteristics) {
            Integer facing = ((CameraCharacteristics) cameraInfo).get(CameraCharacteristics.LENS_FACING);
            if (facing == null) {
                return null;
            }
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return LENS_FACING_FRONT;
            }
            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                return LENS_FACING_BACK;
            }
            return facing;
        }
        if (cameraInfo instanceof CameraSelector) {
            return ((CameraSelector) cameraInfo).lensFacing;
        }
        return null;
    }

    public List filter(List cameraInfos) {
        if (lensFacing == null) {
            return new ArrayList(cameraInfos);
        }
        ArrayList kept = new ArrayList();
        for (Object info : cameraInfos) {
            if (lensFacing.equals(lensFacingOf(info))) {
                kept.add(info);
            }
        }
        return kept;
    }

    @Override
    public String toString() {
        return "CameraSelector(lensFacing=" + lensFacing + ")";
    }
}
