/*
 * Builds camera pipes: create(config) makes one from its configuration.
 */
package unnamed;

public final class CameraPipes {
    public static CameraPipe create(CameraPipeConfig config) {
        return new CameraPipe(config);
    }
}
