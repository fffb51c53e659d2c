/*
 * Option key of the camera selector a use case is bound with.
 */
package unnamed;

public final class SelectorKeys {
    public static final CameraOption SELECTOR = new CameraOption("camerax.core.camera.cameraSelector", CameraSelector.class, null);
}
