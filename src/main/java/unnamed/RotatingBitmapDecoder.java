/*
 * Decodes a bitmap through BitmapDecoder and applies EXIF orientation; in mode 0, a failed base
 * decode is retried with BitmapFactory, with an extra explicit rotation before the EXIF step.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

public final class RotatingBitmapDecoder extends BitmapDecoder {
    /** 0 — с запасным декодированием через BitmapFactory. */
    public final int mode;

    public RotatingBitmapDecoder(DecoderSource source, int mode) {
        super(source);
        this.mode = mode;
    }

    @Override
    public final Bitmap decode(ByteBuffer buffer, DecodeOptions options) {
        switch (mode) {
            case 0: {
                Bitmap bitmap = super.decode(buffer, options);
                if (bitmap == null) {
                    // Copies the remaining bytes, then rewinds so the buffer reads from position 0
                    // again for any later reader.
                    byte[] bufferBytes = new byte[buffer.remaining()];
                    buffer.get(bufferBytes);
                    buffer.rewind();

                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap result = BitmapFactory.decodeByteArray(bufferBytes, 0, bufferBytes.length, bfOptions);

                    // A non-zero rotation, such as 90, is applied first with filtering to a decoded
                    // bitmap, the unrotated copy is recycled, and EXIF orientation is then applied
                    // on top of the rotated bitmap.
                    if (options.rotation != 0 && result != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(options.rotation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                        result.recycle();
                        result = rotatedBitmap;
                        bitmap = BitmapUtils.rotateBitmapByExif(result, options.exifOrientation);
                    } else {
                        bitmap = BitmapUtils.rotateBitmapByExif(result, options.exifOrientation);
                    }
                } else {
                    bitmap = BitmapUtils.rotateBitmapByExif(bitmap, options.exifOrientation);
                }
                return bitmap;
            }
            default:
                // Other modes only apply EXIF orientation to the base decoder's output, with no
                // fallback.
                return BitmapUtils.rotateBitmapByExif(super.decode(buffer, options), options.exifOrientation);
        }
    }
}
