/*
 * The mirroring of a camera output (OutputConfiguration.MIRROR_MODE_*): 0 auto, 1 none, 2 horizontal,
 * 3 vertical.
 */
package unnamed;

/**
 * Wraps one mirror-mode number. toString goes through describe, so logs show the constant's name
 * instead of the bare integer.
 */
public final class MirrorMode {
    public final int value;

    public MirrorMode(int value) {
        this.value = value;
    }

    public static String describe(int mode) {
        switch (mode) {
            case 0:
                return "MIRROR_MODE_AUTO";
            case 1:
                return "MIRROR_MODE_NONE";
            case 2:
                return "MIRROR_MODE_H";
            case 3:
                return "MIRROR_MODE_V";
            default:
                // A value outside 0 to 3 keeps its number; for example, 7 gives UNKNOWN(7).
                return "UNKNOWN(" + mode + ")";
        }
    }

    @Override
    public String toString() {
        return describe(value);
    }
}
