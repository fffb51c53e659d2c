/*
 * Camera pipe settings: the camera opener, the status monitor and the event listener.
 */
package unnamed;

public final class vl {
    public vl(ol opener, wu statusMonitor, w20 listener) {
    }
}
