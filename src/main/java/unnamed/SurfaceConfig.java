/*
 * Describes one camera stream surface as an image format, a size and a stream use case, and looks
 * up the format's integer code at construction. Two static maps translate between formats and
 * codes in both directions. Equality and hashing use only format, size and use case, never
 * formatCode.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SurfaceConfig {

    public static final StreamUseCase DEFAULT_STREAM_USE_CASE = StreamUseCase.DEFAULT;

    public static final ImageSize[] SUPPORTED_SIZES = {ImageSize.S720P_16_9, ImageSize.S1080P_4_3, ImageSize.S1080P_16_9, ImageSize.S1440P_16_9, ImageSize.UHD, ImageSize.X_VGA};

    public static final Map FORMAT_CODES;

    public static final LinkedHashMap CODE_TO_FORMAT;

    public final ImageFormat format;

    public final ImageSize size;

    public final StreamUseCase streamUseCase;

    public final int formatCode;

    static {
        ValuePair[] pairs = new ValuePair[5];
        pairs[0] = new ValuePair(ImageFormat.YUV, 35);
        pairs[1] = new ValuePair(ImageFormat.JPEG, 256);
        pairs[2] = new ValuePair(ImageFormat.JPEG_R, 4101);
        pairs[3] = new ValuePair(ImageFormat.RAW, 32);
        pairs[4] = new ValuePair(ImageFormat.PRIV, 34);
        FORMAT_CODES = MapUtils.mapOf(pairs);
        Iterable iterable = FORMAT_CODES.entrySet();
        // The capacity is whatever mapCapacity returns for the entry count, raised to at least 16.
        int capacity = Maps.mapCapacity(CollectionUtils.collectionSizeOrDefault(iterable, 10));
        LinkedHashMap map = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        // Inverts FORMAT_CODES, keeping its iteration order. A duplicated code would keep only the
        // last format put.
        for (Map.Entry entry : (Iterable<Map.Entry>) iterable) {
            map.put(((Number) entry.getValue()).intValue(), (ImageFormat) entry.getKey());
        }
        CODE_TO_FORMAT = map;
    }

    public SurfaceConfig(ImageFormat imageFormat, ImageSize imageSize, StreamUseCase streamUseCase) {
        this.format = imageFormat;
        this.size = imageSize;
        this.streamUseCase = streamUseCase;
        Integer num = (Integer) FORMAT_CODES.get(imageFormat);
        // A format absent from FORMAT_CODES gets formatCode 0.
        this.formatCode = num != null ? num.intValue() : 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SurfaceConfig)) {
            return false;
        }
        SurfaceConfig surfaceConfig = (SurfaceConfig) obj;
        return this.format == surfaceConfig.format && this.size == surfaceConfig.size && this.streamUseCase == surfaceConfig.streamUseCase;
    }

    @Override
    public final int hashCode() {
        // The hash is computed as (format.hashCode()*31 + size.hashCode())*31 +
        // streamUseCase.hashCode(), over the same fields equals compares.
        return this.streamUseCase.hashCode() + ((this.size.hashCode() + (this.format.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SurfaceConfig(configType=" + this.format + ", configSize=" + this.size + ", streamUseCase=" + this.streamUseCase + ")";
    }
}
