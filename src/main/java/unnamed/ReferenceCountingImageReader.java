/*
 * Wraps an ImageReaderProxy so that every image handed out is counted and wrapped with a shared
 * close listener, which lets closing be deferred while consumers still hold images. Every delegate
 * call runs under one lock, together with the count and the closing flag. closeDeferred sets the
 * flag and closes at once only when the count is zero. The release listener, built with a
 * reference to this reader, receives each wrapped image's close.
 */
package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * An {@link ImageReaderProxy} wrapper which keeps track of the outstanding images acquired from it
 * and wraps each of them so that their closing is reported to {@link #mImageReleaseListener}.
 *
 * <p>{@link #closeDeferred()} closes this reader right away when no images are outstanding.
 */
public final class ReferenceCountingImageReader implements ImageReaderProxy {

    public final ImageReaderProxy mDelegate;

    /**
     * Number of images acquired through this wrapper. It only grows in the code here, and
     * closeDeferred tests it for zero.
     */
    public int mPendingImages = 0;

    /**
     * Guards the count, the closing flag and every delegate call, so acquiring and closing never
     * interleave within this class.
     */
    public final Object mLock = new Object();

    public boolean mClosing = false;

    public final Surface mSurface;

    public TransformationInfoCheckerBuilder mOnImageAvailableListener;

    /**
     * A single listener instance is shared by all wrapped images and holds this reader.
     */
    public final ImageReleaseListener mImageReleaseListener = new ImageReleaseListener(this, 1);

    public ReferenceCountingImageReader(ImageReaderProxy delegate) {
        mDelegate = delegate;
        // The surface is captured once here, so close releases that same Surface even though
        // getSurface asks the delegate each time.
        mSurface = delegate.getSurface();
    }

    @Override
    public final void close() {
        synchronized (mLock) {
            Surface surface = mSurface;
            if (surface != null) {
                // The captured Surface is released before the delegate closes. close itself
                // ignores outstanding images; only closeDeferred checks them.
                surface.release();
            }
            mDelegate.close();
        }
    }

    @Override
    public final int getHeight() {
        synchronized (mLock) {
            return mDelegate.getHeight();
        }
    }

    @Override
    public final int getWidth() {
        synchronized (mLock) {
            return mDelegate.getWidth();
        }
    }

    @Override
    public final int getImageFormat() {
        synchronized (mLock) {
            return mDelegate.getImageFormat();
        }
    }

    @Override
    public final int getMaxImages() {
        synchronized (mLock) {
            return mDelegate.getMaxImages();
        }
    }

    @Override
    public final PendingUpdate acquireLatestImage() {
        synchronized (mLock) {
            PendingUpdate image = mDelegate.acquireLatestImage();
            // A null from the delegate means no image was available; it is passed through without
            // touching the count.
            if (image != null) {
                // Counted while still under the lock, before the wrapped image reaches the caller,
                // so a close reported from another thread always follows the increment.
                mPendingImages++;
                final CountedImage wrappedImage = new CountedImageProxy(image);
                wrappedImage.addOnCloseListener(mImageReleaseListener);
                return wrappedImage;
            } else {
                return null;
            }
        }
    }

    @Override
    public final PendingUpdate acquireNextImage() {
        synchronized (mLock) {
            PendingUpdate image = mDelegate.acquireNextImage();
            if (image != null) {
                // Same counting and wrapping as acquireLatestImage, so both acquisition paths feed
                // one count.
                mPendingImages++;
                final CountedImage wrappedImage = new CountedImageProxy(image);
                wrappedImage.addOnCloseListener(mImageReleaseListener);
                return wrappedImage;
            } else {
                return null;
            }
        }
    }

    @Override
    public final void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor) {
        synchronized (mLock) {
            // The caller's listener is wrapped in an adapter holding this reader, so the
            // delegate's callbacks pass through this wrapper first.
            mDelegate.setOnImageAvailableListener(new ListenerAdapter(9, this, listener), executor);
        }
    }

    @Override
    public final void discardFreeBuffers() {
        synchronized (mLock) {
            mDelegate.discardFreeBuffers();
        }
    }

    @Override
    public final Surface getSurface() {
        synchronized (mLock) {
            return mDelegate.getSurface();
        }
    }

    /**
     * Marks this reader as closing and discards free buffers; closes it if it has no outstanding
     * images.
     */
    public final void closeDeferred() {
        synchronized (mLock) {
            // The flag is set even when images remain, recording that a close was requested.
            mClosing = true;
            // Free buffers are dropped at once, without waiting for outstanding images.
            mDelegate.discardFreeBuffers();
            if (mPendingImages == 0) {
                // close takes mLock again while it is already held, which Java's reentrant
                // monitors allow.
                close();
            }
        }
    }
}
