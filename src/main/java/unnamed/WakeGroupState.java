/*
 * Immutable value describing one wake group: its tag, check interval in seconds, last check time
 * and the checkRunning and hold flags. equals, hashCode and toString cover all five.
 */
package unnamed;

public final class WakeGroupState {

    public final String tag;
    public final long intervalSeconds;
    public final boolean hold;
    public final boolean checkRunning;
    public final long lastCheckTime;

    /**
     * Arguments come in a different order from the fields: lastCheckTime is third, and hold comes
     * last after checkRunning.
     */
    public WakeGroupState(String tag, long intervalSeconds, long lastCheckTime, boolean checkRunning, boolean hold) {
        this.tag = tag;
        this.intervalSeconds = intervalSeconds;
        this.lastCheckTime = lastCheckTime;
        this.checkRunning = checkRunning;
        this.hold = hold;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof WakeGroupState) {
                WakeGroupState other = (WakeGroupState) obj;
                // tag is compared with equals, so a null tag in this object throws
                // NullPointerException; the same holds in hashCode.
                if (tag.equals(other.tag) && intervalSeconds == other.intervalSeconds && lastCheckTime == other.lastCheckTime && checkRunning == other.checkRunning && hold == other.hold) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.tag.hashCode() * 31;
        // Every field that equals compares feeds the hash, so equal states always hash alike.
        return Boolean.hashCode(this.hold) + Formats.combine((Long.hashCode(this.lastCheckTime) + ((Long.hashCode(this.intervalSeconds) + hashCode) * 31)) * 31, 31, this.checkRunning);
    }

    @Override
    public final String toString() {
        return "WakeGroupState(tag=" + tag + ", intervalSeconds=" + intervalSeconds + ", lastCheckTime=" + lastCheckTime + ", checkRunning=" + checkRunning + ", hold=" + hold + ")";
    }
}
