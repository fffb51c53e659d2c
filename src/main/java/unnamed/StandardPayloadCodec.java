/*
 * The standard channel codec: null, booleans, 32- and 64-bit integers, doubles, strings, byte,
 * int, long and double arrays, lists and maps, written with a one-byte type tag in little-endian
 * order, sizes packed into one, three or five bytes, and doubles aligned to 8 bytes. kind only
 * tells instances apart; every kind encodes the same way.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * encode walks the value tree with writeValue into a growable byte stream and copies the result
 * into a direct buffer. decode reads one value back with readValue and rejects any bytes left
 * over. Every value starts with a tag byte, lengths go through writeSize and readSize, and align
 * and readAlignment pad to the element width so array and double payloads start on their natural
 * boundary. Lists and maps recurse through the same two methods, so containers nest to any depth
 * the stack allows.
 */
public final class StandardPayloadCodec implements PayloadCodec {
    public StandardPayloadCodec(int kind) {
    }

    @Override
    public ByteBuffer encode(Object message) {
        // A null message gives a null buffer rather than an encoded tag 0; a null inside a list or
        // map is still written as tag 0 by writeValue.
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, message);
        byte[] bytes = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    @Override
    public Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Every multi-byte read below (getChar, getInt, getLong, getDouble and the array views)
        // follows the order set here, before anything is read.
        message.order(ByteOrder.nativeOrder());
        Object value = readValue(message);
        // A well-formed message holds exactly one top-level value, so bytes left after it are
        // treated as corruption.
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    /**
     * Sizes below 254 take one byte; up to 65535 a 254 marker and two low-first bytes follow, e.g.
     * 300 (0x12C) becomes 254, 0x2C, 0x01; larger sizes get a 255 marker and four bytes.
     */
    private static void writeSize(ByteArrayOutputStream out, int size) {
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            out.write(size);
            out.write(size >>> 8);
        } else {
            out.write(255);
            writeInt(out, size);
        }
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of its argument, so each shift selects
     * one byte, lowest first.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        for (int i = 0; i < 8; i++) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    /**
     * Pads with zeros until the stream length is a multiple of alignment; at size 1 with alignment
     * 8, mod is 1 and seven zeros are written, so the next value starts at offset 8.
     */
    private static void align(ByteArrayOutputStream out, int alignment) {
        int mod = out.size() % alignment;
        if (mod != 0) {
            for (int i = 0; i < alignment - mod; i++) {
                out.write(0);
            }
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            // The tag alone carries the value, so booleans have no payload.
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(3);
            writeInt(out, ((Number) value).intValue());
        } else if (value instanceof Long) {
            out.write(4);
            writeLong(out, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            out.write(6);
            align(out, 8);
            writeLong(out, Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            out.write(7);
            // The size written is the UTF-8 byte count, not the character count, so a
            // one-character string such as "é" gets size 2.
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof byte[]) {
            out.write(8);
            byte[] bytes = (byte[]) value;
            writeSize(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof int[]) {
            out.write(9);
            int[] array = (int[]) value;
            writeSize(out, array.length);
            // The size sits before the padding; with the tag at 0 and a one-byte size at 1 the
            // stream length is 2, so two zeros are written and the ints start at 4.
            align(out, 4);
            for (int n : array) {
                writeInt(out, n);
            }
        } else if (value instanceof long[]) {
            out.write(10);
            long[] array = (long[]) value;
            writeSize(out, array.length);
            align(out, 8);
            for (long n : array) {
                writeLong(out, n);
            }
        } else if (value instanceof double[]) {
            out.write(11);
            double[] array = (double[]) value;
            writeSize(out, array.length);
            align(out, 8);
            for (double d : array) {
                writeLong(out, Double.doubleToLongBits(d));
            }
        } else if (value instanceof List) {
            out.write(12);
            List list = (List) value;
            writeSize(out, list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            out.write(13);
            Map<?, ?> map = (Map<?, ?>) value;
            writeSize(out, map.size());
            // Keys and values alternate, key first, in the map's iteration order.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // The exception leaves writeValue and encode, so one unsupported element anywhere in a
            // nested value aborts the whole encode.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static int readSize(ByteBuffer buffer) {
        // The mask turns the signed byte into 0 to 255, so the 254 and 255 markers are recognised.
        int value = buffer.get() & 0xff;
        if (value < 254) {
            return value;
        } else if (value == 254) {
            // getChar reads an unsigned 16-bit value, so sizes 254 to 65535 come back
            // non-negative.
            return buffer.getChar();
        }
        return buffer.getInt();
    }

    private static void readAlignment(ByteBuffer buffer, int alignment) {
        // The padding is measured from the buffer's absolute position, so it lines up with align
        // only when the message begins at position 0.
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            buffer.position(buffer.position() + alignment - mod);
        }
    }

    private static Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        // The tag is read as a signed byte, so tags above 127 come out negative and, like any
        // unlisted tag, reach the default branch.
        int type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 6:
                readAlignment(buffer, 8);
                return buffer.getDouble();
            // Tag 5 is decoded exactly like a string, though writeValue never emits it.
            case 5:
            case 7: {
                byte[] bytes = new byte[readSize(buffer)];
                // A size larger than the bytes remaining makes get throw BufferUnderflowException
                // instead of the corrupted-message error.
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case 8: {
                byte[] bytes = new byte[readSize(buffer)];
                buffer.get(bytes);
                return bytes;
            }
            case 9: {
                int[] array = new int[readSize(buffer)];
                readAlignment(buffer, 4);
                // The view starts at the current position and takes the buffer's byte order, but
                // has a position of its own, so the explicit advance of 4 bytes per element is
                // what moves the buffer past the array.
                buffer.asIntBuffer().get(array);
                buffer.position(buffer.position() + 4 * array.length);
                return array;
            }
            case 10: {
                long[] array = new long[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asLongBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case 11: {
                double[] array = new double[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asDoubleBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case 12: {
                int size = readSize(buffer);
                ArrayList list = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                HashMap map = new HashMap();
                for (int i = 0; i < size; i++) {
                    // Arguments are evaluated left to right, so the key is read before its value;
                    // a repeated key keeps the last value read.
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
