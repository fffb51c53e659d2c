/*
 * Value object pairing a map of stream specs with a maximum supported frame rate; equality,
 * hashing and text all use both fields.
 */
package unnamed;

import java.util.Map;

public final class StreamSpecQueryResult {
    public final int maxSupportedFrameRate;

    public final Map streamSpecs;

    public StreamSpecQueryResult(int maxSupportedFrameRate, Map streamSpecs) {
        this.streamSpecs = streamSpecs;
        this.maxSupportedFrameRate = maxSupportedFrameRate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StreamSpecQueryResult)) {
            return false;
        }

        StreamSpecQueryResult that = (StreamSpecQueryResult) other;
        // The maps are compared with equalsNullable, and then the frame rates must match exactly.
        if (!PluginHelpers.equalsNullable(this.streamSpecs, that.streamSpecs)) {
            return false;
        }
        return this.maxSupportedFrameRate == that.maxSupportedFrameRate;

    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns its argument, so a rate of 30 and a map hash of 2 give 30 + 2 *
        // 31 = 92.
        return Integer.hashCode(this.maxSupportedFrameRate) + (this.streamSpecs.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StreamSpecQueryResult(streamSpecs=" + this.streamSpecs + ", maxSupportedFrameRate=" + this.maxSupportedFrameRate + ")";
    }
}
