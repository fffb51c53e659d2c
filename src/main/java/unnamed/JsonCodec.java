/*
 * Encodes channel messages as UTF-8 JSON text, and decodes them back (objects, arrays, strings,
 * numbers, booleans, null).
 */
package unnamed;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class JsonCodec {
    public static final JsonCodec INSTANCE = new JsonCodec();

    private JsonCodec() {
    }

    public ByteBuffer encode(Object message) {
        if (message == null) {
            return null;
        }
        Object wrapped = JSONObject.wrap(message);
        String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    public Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        try {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            return new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
