/*
 * What the encoder callbacks need of a video recorder: the recording in progress, the error of its
 * source if one occurred, the error code and cause to finish with, and finalizeRecording, which
 * ends the recording once with a code and cause.
 */
package unnamed;

import android.util.Log;

public final class VideoRecorder {
    /** The recording in progress, or null. */
    public volatile Recording inProgressRecording;
    /** The audio or video source's error, or null. */
    public volatile Throwable sourceError;
    public volatile int finalErrorCode;
    public volatile Throwable finalErrorCause;

    /** Ends the recording in progress with the error code (0 for none) and cause; once only. */
    public synchronized void finalizeRecording(int errorCode, Throwable cause) {
        Recording recording = inProgressRecording;
        if (recording == null || recording.stopped) {
            return;
        }
        recording.stopped = true;
        recording.errorCode = errorCode;
        recording.errorCause = cause;
        inProgressRecording = null;
        Log.d("Recorder", "recording finalized with error code " + errorCode);
    }

    /** One recording: whether it stopped and how it ended. */
    public static final class Recording {
        public volatile boolean stopped;
        public volatile int errorCode;
        public volatile Throwable errorCause;
    }
}
