/*
 * A camera pipe, built from its configuration (CameraPipeConfig).
 */
package unnamed;

public final class CameraPipe {
    public CameraPipe(CameraPipeConfig config) {
    }
}
