/*
 * An image format code as used by camera streams, with readable names for logging.
 */
package unnamed;

/**
 * Wraps a camera stream's image format code and gives it a readable name for logging; toString
 * uses the same switch as the static formatName.
 */
public final class ImageFormatUtil {
    public final int format;

    public ImageFormatUtil(int format) {
        this.format = format;
    }

    public static String formatName(int format) {
        switch (format) {
            case 32:
                return "RAW_SENSOR";
            case 34:
                return "PRIVATE";
            case 35:
                return "YUV_420_888";
            case 256:
                return "JPEG";
            case 4101:
                return "JPEG_R";
            default:
                // Any code outside the five named ones keeps its number, so 17 prints as
                // UNKNOWN(17).
                return "UNKNOWN(" + format + ")";
        }
    }

    @Override
    public String toString() {
        return formatName(format);
    }
}
