/*
 * Settings of the camera factory adapter.
 */
package unnamed;

public class CameraFactorySettings {
}
