/*
 * Value wrapper for a long frame number: equality and hash use only value, and toString gives, for
 * example, Frame-42 for 42.
 */
package unnamed;

public final class FrameId {
    public final long value;

    public FrameId(long value) {
        this.value = value;
    }

    public static String format(long value) {
        return "Frame-" + value;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof FrameId) && this.value == ((FrameId) other).value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return format(this.value);
    }
}
