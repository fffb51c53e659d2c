/*
 * Passes an image-available callback of a wrapped reader on to the caller's listener, naming the
 * wrapping reader as its source.
 */
package unnamed;

public final class ListenerAdapter implements ImageReaderProxy.OnImageAvailableListener {
    public final ImageReaderProxy owner;
    public final ImageReaderProxy.OnImageAvailableListener listener;

    public ListenerAdapter(int kind, ImageReaderProxy owner, ImageReaderProxy.OnImageAvailableListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onImageAvailable(ImageReaderProxy reader) {
        listener.onImageAvailable(owner);
    }
}
