/*
 * Stand-in for androidx.camera.camera2.compat.quirk.StillCaptureFlashStopRepeatingQuirk (CameraX,
 * served only as an AAR). A marker: a quirk registry holds an instance on devices that must stop
 * the repeating request before a still capture with flash.
 */
package androidx.camera.camera2.compat.quirk;

public class StillCaptureFlashStopRepeatingQuirk {
    public StillCaptureFlashStopRepeatingQuirk() {
    }
}
