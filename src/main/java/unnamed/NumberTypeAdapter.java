/*
 * Value adapter whose kind chooses the read: 0 reads a double, 1 reads a double narrowed to Float,
 * and any other kind skips the value and returns null. Kind 2 also reports a fixed name from
 * toString.
 */
package unnamed;

public final class NumberTypeAdapter extends ValueAdapter {
    public final int kind;

    public NumberTypeAdapter(int i) {
        this.kind = i;
    }

    @Override
    public final Object read(JsonValueReader reader) throws ReadException {
        int i = this.kind;
        Float value = null;
        switch (i) {
            case 0:
                // a null token is consumed and read as null
                if (reader.peek() == 9) {
                    reader.nextNull();
                    return null;
                }
                return reader.nextDouble();
            case 1:
                // Same null check as case 0, leaving value as null.
                if (reader.peek() == 9) {
                    reader.nextNull();
                } else {
                    // The narrowing cast can lose precision; for example, 0.1 becomes the nearest
                    // float.
                    value = Float.valueOf((float) reader.nextDouble());
                }
                return value;
            default:
                // The whole value is consumed, so the reader stays at the next token.
                reader.skipValue();
                return null;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return "AnonymousOrNonStaticLocalClassAdapter";
            default:
                return super.toString();
        }
    }
}
