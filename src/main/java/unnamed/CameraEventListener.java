/*
 * Listener for the camera pipe's camera events (availability, errors); the camera pipe hands events to it.
 */
package unnamed;

public class CameraEventListener {
}
