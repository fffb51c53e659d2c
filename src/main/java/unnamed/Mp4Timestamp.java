/*
 * Value entry holding an MP4 creation and modification time. Equality uses both times, and the
 * timescale it shows is always -1.
 */
package unnamed;

public final class Mp4Timestamp implements MetadataEntry {
    public final long creationTime;
    public final long modificationTime;

    public Mp4Timestamp(long creationTime, long modificationTime) {
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mp4Timestamp)) {
            return false;
        }
        Mp4Timestamp other = (Mp4Timestamp) obj;
        if (creationTime == other.creationTime && modificationTime == other.modificationTime) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode(-1) is 0, so the hash is ((527 + h(creation)) * 31 + h(modification)) *
        // 31; Mp4Timestamp(0, 0) hashes to 506447.
        return Long.hashCode(-1) + ((Long.hashCode(modificationTime) + ((Long.hashCode(creationTime) + 527) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Mp4Timestamp: creation time=" + creationTime + ", modification time=" + modificationTime + ", timescale=-1";
    }
}
