/*
 * Holds an optional maximum video duration in seconds, with equality and hashing based only on
 * that value.
 */
package unnamed;

public final class VideoSelectionOptions {
    public final Long maxDurationSeconds;

    public VideoSelectionOptions(Long maxDurationSeconds) {
        this.maxDurationSeconds = maxDurationSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        // Requiring the exact class means a subclass instance never equals this one, and null is
        // rejected before the identity check.
        if (other == null || !other.getClass().equals(VideoSelectionOptions.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        VideoSelectionOptions options = (VideoSelectionOptions) other;
        return ListAndFileHelpers.k(this.maxDurationSeconds, options.maxDurationSeconds);
    }

    @Override
    public final int hashCode() {
        // Mixes the class hash times 31 with ListAndFileHelpers.l of the duration, so equal durations give equal
        // hashes.
        return ListAndFileHelpers.l(this.maxDurationSeconds) + (VideoSelectionOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "VideoSelectionOptions(maxDurationSeconds=" + this.maxDurationSeconds + ")";
    }
}
