/*
 * Closes a PendingUpdate whenever an image close is requested; the image handle itself is ignored.
 * Mode 0 accepts a null closeable and then does nothing. Any other mode calls close directly, so
 * it needs a non-null closeable.
 */
package unnamed;

public final class ImageCloser implements Closer {
    public final int mode;
    public final PendingUpdate closeable;

    // The first argument is accepted but not kept.
    public ImageCloser(PendingUpdate source, PendingUpdate pendingUpdate, int i) {
        this.mode = i;
        this.closeable = pendingUpdate;
    }

    @Override
    public final void close(ImageHandle imageHandle) throws Exception {
        switch (this.mode) {
            case 0:
                PendingUpdate pendingUpdate = this.closeable;
                if (pendingUpdate != null) {
                    pendingUpdate.close();
                    break;
                }
                break;
            default:
                this.closeable.close();
                break;
        }
    }
}
