/*
 * A capture and the callback that hears about its sequences.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureHolder {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureHolder(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
