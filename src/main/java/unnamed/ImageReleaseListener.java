/*
 * Told when an image handed out by a ReferenceCountingImageReader is closed: the reader's count of
 * outstanding images drops, and a reader waiting to close (closeDeferred) closes with the last one.
 */
package unnamed;

public final class ImageReleaseListener {
    public final ReferenceCountingImageReader reader;

    public ImageReleaseListener(ReferenceCountingImageReader reader, int kind) {
        this.reader = reader;
    }

    public void onImageClose(PendingUpdate image) {
        synchronized (reader.mLock) {
            reader.mPendingImages--;
            if (reader.mClosing && reader.mPendingImages == 0) {
                reader.close();
            }
        }
    }
}
