/*
 * Stand-in for
 * androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
 * (CameraX, served only as an AAR). A marker: a quirk registry holds an instance on devices where
 * stopping a codec after its input surface is removed crashes the media server.
 */
package androidx.camera.video.internal.compat.quirk;

public class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
    public StopCodecAfterSurfaceRemovalCrashMediaServerQuirk() {
    }
}
