/*
 * An immutable snapshot of eleven flags and counters that together describe what is still active.
 * It works as a value type: equals, hashCode and toString all cover every field.
 */
package unnamed;

public final class BgExitState {
    public final boolean pendingReplies;
    public final int activeCalls;
    public final int holds;
    public final int nativeWindows;
    public final boolean probeActive;
    public final boolean serviceAlive;
    public final boolean uiAttached;
    public final boolean starting;
    public final boolean tunnelStopped;
    public final boolean tunnelWatchdogPending;
    public final boolean taildropBusy;

    /**
     * The parameter order differs from the field declaration order. Callers must pass arguments in
     * this order: tunnelStopped first, pendingReplies last.
     */
    public BgExitState(
        boolean tunnelStopped,
        boolean serviceAlive,
        boolean uiAttached,
        int nativeWindows,
        int holds,
        int activeCalls,
        boolean taildropBusy,
        boolean tunnelWatchdogPending,
        boolean probeActive,
        boolean starting,
        boolean pendingReplies
    ) {
        this.tunnelStopped = tunnelStopped;
        this.serviceAlive = serviceAlive;
        this.uiAttached = uiAttached;
        this.nativeWindows = nativeWindows;
        this.holds = holds;
        this.activeCalls = activeCalls;
        this.taildropBusy = taildropBusy;
        this.tunnelWatchdogPending = tunnelWatchdogPending;
        this.probeActive = probeActive;
        this.starting = starting;
        this.pendingReplies = pendingReplies;
    }

    @Override
    public final boolean equals(Object object2) {
        if (this == object2) {
            return true;
        }
        if (!(object2 instanceof BgExitState)) {
            return false;
        }
        BgExitState other = (BgExitState)object2;
        // Fields are compared in constructor order, and the first mismatch returns false.
        if (this.tunnelStopped != other.tunnelStopped) {
            return false;
        }
        if (this.serviceAlive != other.serviceAlive) {
            return false;
        }
        if (this.uiAttached != other.uiAttached) {
            return false;
        }
        if (this.nativeWindows != other.nativeWindows) {
            return false;
        }
        if (this.holds != other.holds) {
            return false;
        }
        if (this.activeCalls != other.activeCalls) {
            return false;
        }
        if (this.taildropBusy != other.taildropBusy) {
            return false;
        }
        if (this.tunnelWatchdogPending != other.tunnelWatchdogPending) {
            return false;
        }
        if (this.probeActive != other.probeActive) {
            return false;
        }
        if (this.starting != other.starting) {
            return false;
        }
        return this.pendingReplies == other.pendingReplies;
    }

    @Override
    public final int hashCode() {
        // The hash starts from tunnelStopped times 31 and folds in each following field in
        // constructor order through the Formats helpers with multiplier 31. pendingReplies is
        // added at the end. Every field that equals compares is included, so equal states hash
        // alike.
        return Boolean.hashCode(this.pendingReplies) + Formats.hashBoolean(Formats.hashBoolean(Formats.hashBoolean(Formats.hashBoolean(Formats.hashInt(this.activeCalls, Formats.hashInt(this.holds, Formats.hashInt(this.nativeWindows, Formats.hashBoolean(Formats.hashBoolean(Boolean.hashCode(this.tunnelStopped) * 31, 31, this.serviceAlive), 31, this.uiAttached), 31), 31), 31), 31, this.taildropBusy), 31, this.tunnelWatchdogPending), 31, this.probeActive), 31, this.starting);
    }

    @Override
    public final String toString() {
        // The labels printed for two fields differ from their names. tunnelWatchdogPending appears
        // as watchdogPending and starting appears as startPending, so a log search by field name
        // will miss them.
        return "BgExitState(tunnelStopped=" + this.tunnelStopped + ", serviceAlive=" + this.serviceAlive + ", uiAttached=" + this.uiAttached + ", nativeWindows=" + this.nativeWindows + ", holds=" + this.holds + ", activeCalls=" + this.activeCalls + ", taildropBusy=" + this.taildropBusy + ", watchdogPending=" + this.tunnelWatchdogPending + ", probeActive=" + this.probeActive + ", startPending=" + this.starting + ", pendingReplies=" + this.pendingReplies + ")";
    }
}
