/*
 * An ImageWriter tagged with the id of the output it feeds. It is the writer's image-released
 * listener and counts the images handed back, so owners can tell how many went through.
 */
package unnamed;

import android.media.ImageWriter;

import java.util.concurrent.atomic.AtomicLong;

public final class ImageWriterHolder implements ImageWriter.OnImageReleasedListener {
    public final int outputId;
    public final AtomicLong releasedImages = new AtomicLong();

    public ImageWriterHolder(ImageWriter writer, int outputId) {
        this.outputId = outputId;
    }

    @Override
    public void onImageReleased(ImageWriter writer) {
        releasedImages.incrementAndGet();
    }

    @Override
    public String toString() {
        return "ImageWriter-" + outputId;
    }
}
