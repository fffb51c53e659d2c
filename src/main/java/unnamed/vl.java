/*
 * Camera pipe settings: the camera opener, the status monitor and the event listener.
 */
package unnamed;

public final class vl {
    public final ol opener;
    public final wu statusMonitor;
    public final w20 listener;

    public vl(ol opener, wu statusMonitor, w20 listener) {
        this.opener = opener;
        this.statusMonitor = statusMonitor;
        this.listener = listener;
    }
}
