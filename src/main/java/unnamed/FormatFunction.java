/*
 * Formats one array element for joinToString; kind picks the format. Kind 2 writes a byte as two
 * lowercase hex digits (0x0f gives "0f", -1 gives "ff"), as the SHA-256 digest strings need.
 */
package unnamed;

public final class FormatFunction {
    public final int kind;

    public FormatFunction(int kind) {
        this.kind = kind;
    }

    public Object invoke(Object element) {
        switch (kind) {
            case 2:
                return String.format("%02x", ((Byte) element).byteValue() & 0xff);
            default:
                return String.valueOf(element);
        }
    }
}
