/*
 * An immutable pairing of a container code with optional video and audio MIME types. At least one
 * MIME type must be present, and null is treated as a regular value in equality and hashing.
 */
package unnamed;

public final class FormatCombo {
    public final String videoMime;
    public final String audioMime;
    public final int container;

    public FormatCombo(int container, String videoMime, String audioMime) {
        this.container = container;
        this.videoMime = videoMime;
        this.audioMime = audioMime;
        // The fields are assigned before this check. A combination with neither track is rejected
        // through Preconditions.fail.
        if (videoMime == null && audioMime == null) {
            Preconditions.fail("FormatCombo must have at least one valid track. Both videoMime and audioMime cannot be null.");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof FormatCombo)) {
                return false;
            }
            FormatCombo formatCombo = (FormatCombo) obj;
            if (this.container != formatCombo.container || !PluginHelpers.equalsNullable(this.videoMime, formatCombo.videoMime) || !PluginHelpers.equalsNullable(this.audioMime, formatCombo.audioMime)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The result is (31 * container + videoHash) * 31 + audioHash, with null counting as 0.
        // For example, container 1, no video and audio "a" gives 31 * 31 + 97 = 1058.
        int hash = 31 * Integer.hashCode(this.container);
        String video = this.videoMime;
        int hash2 = 31 * (hash + (video == null ? 0 : video.hashCode()));
        String audio = this.audioMime;
        return hash2 + (audio != null ? audio.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "FormatCombo(container=" + this.container + ", videoMime=" + this.videoMime + ", audioMime=" + this.audioMime + ")";
    }
}
