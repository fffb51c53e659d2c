/*
 * The binary codec of the control channel: encode writes a value into a ByteBuffer (positioned at
 * its end, so callers flip it before reading) and decode reads one value back. It carries null,
 * booleans, Integer, Long, Double, String, byte[], int[], long[], double[], List and Map, nested
 * freely. Each value is a type byte followed by its data in little-endian order; sizes use one
 * byte below 254, else a marker (254 or 255) and a 2- or 4-byte size. Other types are rejected with
 * IllegalArgumentException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encoding walks the value recursively into an Out byte sink, then copies only the filled bytes
 * into a new direct ByteBuffer. Decoding switches on each type byte and recurses for list and map
 * items. The writer emits little-endian bytes by hand and decode sets LITTLE_ENDIAN on the buffer,
 * so both sides agree. Padding before doubles and numeric arrays is counted from the message start
 * when writing but from the buffer's absolute position when reading, so decode expects the message
 * at position 0. Short and Byte come back as Integer, Float as Double, any CharSequence as String,
 * and maps as HashMap.
 */
public final class BufferEncoder {
    public static final BufferEncoder INSTANCE = new BufferEncoder();

    /**
     * Type tags, one per value as its first byte; read treats any other byte as corruption.
     */
    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte INT_ARRAY = 9;
    private static final byte LONG_ARRAY = 10;
    private static final byte DOUBLE_ARRAY = 11;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    private BufferEncoder() {
    }

    /** Encodes value; the returned buffer's position is at the end of the written bytes. */
    public final ByteBuffer encode(Object value) {
        // The final size is unknown until the whole tree is written, so bytes go to a growable
        // array first and only size of them are copied, leaving spare capacity behind.
        Out out = new Out();
        write(out, value);
        ByteBuffer buffer = ByteBuffer.allocateDirect(out.size);
        buffer.put(out.bytes, 0, out.size);
        return buffer;
    }

    /** Decodes one value from the buffer's position; null for a null or empty buffer. */
    public final Object decode(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasRemaining()) {
            return null;
        }
        // This changes the order of the caller's buffer, which stays little-endian after the call.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Object value = read(buffer);
        // Trailing bytes after one complete value mean the buffer did not hold exactly one value,
        // so it is rejected rather than ignored.
        if (buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    private static void write(Out out, Object value) {
        if (value == null) {
            out.put(NULL);
        } else if (value instanceof Boolean) {
            out.put((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.put(INT);
            out.putInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.put(LONG);
            out.putLong((Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            out.put(DOUBLE);
            out.align(8);
            out.putLong(Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            out.put(STRING);
            // The size prefix counts UTF-8 bytes, not characters, which is also what read
            // allocates.
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            out.putSize(bytes.length);
            out.put(bytes);
        } else if (value instanceof byte[]) {
            out.put(BYTE_ARRAY);
            byte[] bytes = (byte[]) value;
            out.putSize(bytes.length);
            out.put(bytes);
        } else if (value instanceof int[]) {
            out.put(INT_ARRAY);
            int[] ints = (int[]) value;
            out.putSize(ints.length);
            // The size comes before the padding; read follows the same order, reading the size and
            // then aligning.
            out.align(4);
            for (int i : ints) {
                out.putInt(i);
            }
        } else if (value instanceof long[]) {
            out.put(LONG_ARRAY);
            long[] longs = (long[]) value;
            out.putSize(longs.length);
            out.align(8);
            for (long l : longs) {
                out.putLong(l);
            }
        } else if (value instanceof double[]) {
            out.put(DOUBLE_ARRAY);
            double[] doubles = (double[]) value;
            out.putSize(doubles.length);
            out.align(8);
            for (double d : doubles) {
                out.putLong(Double.doubleToLongBits(d));
            }
        } else if (value instanceof List) {
            out.put(LIST);
            List list = (List) value;
            out.putSize(list.size());
            // Items go in the list's iteration order, and read rebuilds them in that same order.
            for (Object item : list) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            out.put(MAP);
            Map<?, ?> map = (Map<?, ?>) value;
            out.putSize(map.size());
            // Each entry is written key first, then value, in whatever order entrySet yields.
            for (Map.Entry<?, ?> e : map.entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else {
            // value is non-null here because null is handled by the first branch.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static Object read(ByteBuffer in) {
        // An exhausted buffer gives IllegalArgumentException here; reads that run out inside a
        // value get BufferUnderflowException from ByteBuffer instead.
        if (!in.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                // Skips the same padding the writer inserted after the tag.
                align(in, 8);
                return in.getDouble();
            case STRING: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case BYTE_ARRAY: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return bytes;
            }
            case INT_ARRAY: {
                int[] ints = new int[readSize(in)];
                align(in, 4);
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.getInt();
                }
                return ints;
            }
            case LONG_ARRAY: {
                long[] longs = new long[readSize(in)];
                align(in, 8);
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.getLong();
                }
                return longs;
            }
            case DOUBLE_ARRAY: {
                double[] doubles = new double[readSize(in)];
                align(in, 8);
                for (int i = 0; i < doubles.length; i++) {
                    doubles[i] = in.getDouble();
                }
                return doubles;
            }
            case LIST: {
                int size = readSize(in);
                // The list's capacity is taken from the size header before any item is read.
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case MAP: {
                int size = readSize(in);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // The key is read before its value, matching the writer, and a repeated key
                    // keeps the later value.
                    Object key = read(in);
                    map.put(key, read(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static int readSize(ByteBuffer in) {
        // The mask turns the signed byte into 0 to 255. For example, bytes 254, 44, 1 select the
        // short form, and getShort reads 0x012C, which is 300.
        int b = in.get() & 0xff;
        if (b < 254) {
            return b;
        } else if (b == 254) {
            // The mask keeps sizes from 32768 to 65535 from turning negative.
            return in.getShort() & 0xffff;
        } else {
            return in.getInt();
        }
    }

    private static void align(ByteBuffer in, int alignment) {
        // For example, position 5 with alignment 8 gives mod 5, so the position moves 3 bytes
        // forward to 8.
        int mod = in.position() % alignment;
        if (mod != 0) {
            in.position(in.position() + alignment - mod);
        }
    }

    /** A growable little-endian byte sink. */
    private static final class Out {
        /**
         * The array starts at 64 bytes, and size counts how many of them are filled.
         */
        byte[] bytes = new byte[64];
        int size;

        void put(byte b) {
            // The array doubles when full, so growth cost stays proportional to the bytes written.
            if (size == bytes.length) {
                bytes = java.util.Arrays.copyOf(bytes, bytes.length * 2);
            }
            bytes[size++] = b;
        }

        void put(byte[] b) {
            for (byte x : b) {
                put(x);
            }
        }

        void putInt(int v) {
            for (int i = 0; i < 4; i++) {
                // Takes the lowest byte first, giving little-endian order without a ByteBuffer.
                put((byte) (v >>> (8 * i)));
            }
        }

        void putLong(long v) {
            for (int i = 0; i < 8; i++) {
                put((byte) (v >>> (8 * i)));
            }
        }

        /**
         * For example, 300 is at least 254 and at most 0xffff, so it becomes marker 254 followed
         * by 44 and 1, the low byte first.
         */
        void putSize(int n) {
            if (n < 254) {
                put((byte) n);
            } else if (n <= 0xffff) {
                put((byte) 254);
                put((byte) n);
                put((byte) (n >>> 8));
            } else {
                put((byte) 255);
                putInt(n);
            }
        }

        void align(int alignment) {
            // Zero bytes are appended until size is a multiple of alignment; size 5 with alignment
            // 4 gets three zeros and reaches 8.
            while (size % alignment != 0) {
                put((byte) 0);
            }
        }
    }
}
