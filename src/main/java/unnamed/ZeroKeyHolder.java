/*
 * Holds one shared IntHolder created with 0 at class load.
 */
package unnamed;

public abstract class ZeroKeyHolder {

    public static final IntHolder ZERO_KEY = PluginHelpers.createIntHolder(0);
}
