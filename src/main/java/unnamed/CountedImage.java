/*
 * An image that tells listeners when it is closed.
 */
package unnamed;

public interface CountedImage extends PendingUpdate {
    void addOnCloseListener(ImageReleaseListener listener);
}
