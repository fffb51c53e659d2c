/*
 * A source of camera images (an image reader): its size, format and capacity, the latest or next
 * image, the listener told when an image is available (on its executor), and its surface.
 */
package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

public interface ImageReaderProxy extends ImageReaderSource {
    void close();

    int getHeight();

    int getWidth();

    int getImageFormat();

    int getMaxImages();

    PendingUpdate acquireLatestImage();

    PendingUpdate acquireNextImage();

    void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor);

    void discardFreeBuffers();

    Surface getSurface();

    /** Told when a reader has an image available. */
    interface OnImageAvailableListener {
        void onImageAvailable(ImageReaderProxy reader);
    }
}
