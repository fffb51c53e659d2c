/*
 * Creates ImageWriters with an explicit image format, which the platform allows from API 29.
 */
package unnamed;

import android.media.ImageWriter;
import android.view.Surface;

public final class ImageWriterApi29 {
    public static ImageWriter newInstance(int format, Surface surface) {
        return ImageWriter.newInstance(surface, 1, format);
    }
}
