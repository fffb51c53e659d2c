/*
 * A dynamic range profile of a camera output (DynamicRangeProfiles.*); 1 is STANDARD.
 */
package unnamed;

/**
 * Holds one camera dynamic range profile as a long, and prints it by name through describe.
 */
public final class DynamicRangeProfile {
    public final long value;

    public DynamicRangeProfile(long value) {
        this.value = value;
    }

    public static String describe(long profile) {
        if (profile == 1L) return "STANDARD";
        if (profile == 2L) return "HLG10";
        if (profile == 4L) return "HDR10";
        if (profile == 8L) return "HDR10_PLUS";
        // Any other value, even a combination of known bits such as 6, prints as UNKNOWN with its
        // number, e.g. UNKNOWN(6).
        return "UNKNOWN(" + profile + ")";
    }

    @Override
    public String toString() {
        return describe(value);
    }
}
