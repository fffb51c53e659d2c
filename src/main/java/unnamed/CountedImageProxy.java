/*
 * Wraps an image, forwarding to it, and tells its close listeners once when it is closed.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Forwards width and height to the wrapped image; the first close closes that image and then tells
 * each listener added before that close, and any later close returns at once.
 */
public final class CountedImageProxy implements CountedImage {
    public final PendingUpdate image;
    private final ArrayList<ImageReleaseListener> listeners = new ArrayList<>();
    private boolean closed;

    public CountedImageProxy(PendingUpdate image) {
        this.image = image;
    }

    @Override
    public synchronized void addOnCloseListener(ImageReleaseListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public void close() {
        ArrayList<ImageReleaseListener> toNotify;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            // The snapshot lets listeners run outside the lock, so a listener added while they are
            // being told changes only the list, not this loop.
            toNotify = new ArrayList<>(listeners);
        }
        image.close();
        for (ImageReleaseListener listener : toNotify) {
            listener.onImageClose(this);
        }
    }
}
