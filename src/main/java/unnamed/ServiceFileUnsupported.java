/*
 * The registry asks for a file format this app cannot build.
 */
package unnamed;

public final class ServiceFileUnsupported extends ResultBase {
    public static final ServiceFileUnsupported INSTANCE = new ServiceFileUnsupported();

    private ServiceFileUnsupported() {
    }
}
