/*
 * Option keys shared by all camera use cases.
 */
package unnamed;

public final class UseCaseKeys {
    public static final CameraOption CAPTURE_COUNT = new CameraOption("camerax.core.useCase.captureCount", Integer.class, null);
    public static final CameraOption STREAM_USE_CASE = new CameraOption("camerax.core.useCase.streamUseCase", StreamUseCase.class, null);
}
