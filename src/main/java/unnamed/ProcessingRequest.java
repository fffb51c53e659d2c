/*
 * A capture request being processed: its id and the state of its capture.
 */
package unnamed;

public final class ProcessingRequest {
    public final int requestId;
    public final CaptureState captureState = new CaptureState();

    public ProcessingRequest(int requestId) {
        this.requestId = requestId;
    }
}
