/*
 * What a camera stream is used for, with the camera2 stream use case code it maps to.
 */
package unnamed;

public enum StreamUseCase {
    DEFAULT(0),
    STILL_CAPTURE(2);

    public final long code;

    StreamUseCase(long code) {
        this.code = code;
    }
}
