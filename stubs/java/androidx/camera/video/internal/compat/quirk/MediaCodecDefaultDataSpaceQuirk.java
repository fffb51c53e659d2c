/*
 * Stand-in for androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
 * (CameraX, served only as an AAR). A marker: a quirk registry holds an instance on devices whose
 * encoder needs an explicit data space instead of the default one.
 */
package androidx.camera.video.internal.compat.quirk;

public class MediaCodecDefaultDataSpaceQuirk {
    public MediaCodecDefaultDataSpaceQuirk() {
    }
}
