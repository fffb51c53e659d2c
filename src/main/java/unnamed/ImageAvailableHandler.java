/*
 * Forwards image-available callbacks from an ImageReader to a listener on the given executor by
 * queuing a variant-0 DispatchTask for the holder and the listener.
 */
package unnamed;

import android.media.ImageReader;

public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public final ImageReaderHolder manager;
    public final java.util.concurrent.Executor executor;
    public final ImageListener listener;

    public ImageAvailableHandler(ImageReaderHolder manager, java.util.concurrent.Executor executor, ImageListener listener) {
        this.manager = manager;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onImageAvailable(ImageReader ir) {
        ImageReaderHolder manager = this.manager;
        java.util.concurrent.Executor executor = this.executor;
        ImageListener listener = this.listener;
        // The closed check and the enqueue both happen while manager.lock is held, so no task is
        // queued once closed reads true; the task itself runs later, outside the lock.
        synchronized (manager.lock) {
            if (!manager.closed) {
                executor.execute(new DispatchTask(0, manager, listener));
            }
        }
    }
}
