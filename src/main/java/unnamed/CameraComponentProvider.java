/*
 * Provides the camera components of the factory adapter.
 */
package unnamed;

public class CameraComponentProvider {
}
