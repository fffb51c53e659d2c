/*
 * A renderer of frames into a surface holder: a pending frame is taken out under its lock and
 * applied once, which takes over its size and gives its buffer back.
 */
package unnamed;

public final class Renderer {
    public final Object lock = new Object();
    public Object surfaceHolder;
    public PendingUpdate pendingUpdate;
    public int width;
    public int height;

    public void applyUpdate(PendingUpdate update) {
        width = update.getWidth();
        height = update.getHeight();
        update.close();
    }
}
