/*
 * What a camera capture result says about one frame: focus and exposure states, its tags and
 * timestamp, a state code, and the platform CaptureResult when there is one.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;

public interface CaptureResultView {
    CaptureTags getTags();

    FocusMode getFocusMode();

    FocusState getFocusState();

    ExposureState getExposureState();

    long getTimestamp();

    int getStateCode();

    CaptureResult getCaptureResult();
}
