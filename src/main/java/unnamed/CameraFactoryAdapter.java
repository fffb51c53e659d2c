/*
 * The camera factory adapter, over its component graph (CameraFactoryComponent).
 */
package unnamed;

public final class CameraFactoryAdapter {
    public CameraFactoryAdapter(CameraFactoryComponent component) {
    }
}
