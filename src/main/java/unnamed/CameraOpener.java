/*
 * Opens cameras for the camera pipe.
 */
package unnamed;

public class CameraOpener {
}
