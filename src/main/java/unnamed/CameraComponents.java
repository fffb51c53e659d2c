/*
 * The camera components of the factory adapter:
 * cameraPipe is the lazy camera pipe (LazyValue), provider the component provider
 * (CameraComponentProvider), settings the settings (CameraFactorySettings).
 */
package unnamed;

public class CameraComponents {
    public Object cameraPipe;
    public Object provider;
    public Object settings;
}
