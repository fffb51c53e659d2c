/*
 * A status with its stamp: the epoch of the service process that sent it and its sequence number
 * within that epoch, so that a receiver can drop broadcasts that arrive out of order.
 */
package unnamed;

public final class StatusSnapshot {
    public final long epoch;
    public final long seq;
    public final StatusInfo info;

    public StatusSnapshot(long epoch, long seq, StatusInfo info) {
        this.epoch = epoch;
        this.seq = seq;
        this.info = info;
    }

    /** Whether this snapshot is newer than other: a different epoch, or a higher sequence. */
    public boolean isNewerThan(StatusSnapshot other) {
        return other == null || epoch != other.epoch || seq > other.seq;
    }
}
