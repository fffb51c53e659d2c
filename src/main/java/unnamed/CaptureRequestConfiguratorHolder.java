/*
 * Declares the single camera option key under which a CaptureRequestConfigurator is stored.
 */
package unnamed;

public abstract class CaptureRequestConfiguratorHolder {

    public static final CameraOption CONFIGURATOR = new CameraOption("camerax.core.appConfig.captureRequestConfigurator", CaptureRequestConfigurator.class, null);
}
