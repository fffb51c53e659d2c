/*
 * A renderer of frames into a surface holder: a pending frame is taken out under its lock and
 * applied once, which gives its buffer back.
 */
package unnamed;

public final class Renderer {
    public final Object lock = new Object();
    public Object surfaceHolder;
    public PendingUpdate pendingUpdate;

    public void applyUpdate(PendingUpdate update) {
        update.close();
    }
}
