/*
 * Java proxy (gomobile) for the core's pool state: shifted and marked keys, the frozen flag and
 * seconds, and its slots (slots()).
 */
package io.nekohasekai.libbox;

import go.Seq;

import java.util.Arrays;

public final class PoolState implements Seq.Proxy {
    public final int refnum;

    static {
        Libbox.touch();
    }

    /**
     * Allocates a new Go pool state through __New and registers this proxy for its refnum.
     */
    public PoolState() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    public PoolState(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Each getter and setter reads or writes the matching field of the Go value, so nothing is
     * stored on the Java side.
     */
    public final native int getShiftedKeys();

    public final native void setShiftedKeys(int shiftedKeys);

    public final native int getMarkedKeys();

    public final native void setMarkedKeys(int markedKeys);

    public final native boolean getFrozen();

    public final native void setFrozen(boolean frozen);

    public final native int getFrozenSeconds();

    public final native void setFrozenSeconds(int frozenSeconds);

    /**
     * Returns the slots as a native iterator; they take no part in equals, hashCode or toString.
     */
    public native PoolSlotIterator slots();

    /**
     * Checks the four scalar fields in order and stops at the first mismatch, so later getters are
     * not called once one differs.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof PoolState) {
            PoolState state = (PoolState) other;
            if (this.getShiftedKeys() != state.getShiftedKeys()) {
                return false;
            } else if (this.getMarkedKeys() != state.getMarkedKeys()) {
                return false;
            } else if (this.getFrozen() != state.getFrozen()) {
                return false;
            } else {
                return this.getFrozenSeconds() == state.getFrozenSeconds();
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the same four fields equals compares, boxing the ints and boolean, so equal
        // states hash alike.
        return Arrays.hashCode(new Object[]{this.getShiftedKeys(), this.getMarkedKeys(), this.getFrozen(), this.getFrozenSeconds()});
    }

    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Example with ShiftedKeys 2 and the rest zero or false:
     * PoolState{ShiftedKeys:2,MarkedKeys:0,Frozen:false,FrozenSeconds:0,} with a trailing comma.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PoolState").append("{");
        builder.append("ShiftedKeys:").append(this.getShiftedKeys()).append(",");
        builder.append("MarkedKeys:").append(this.getMarkedKeys()).append(",");
        builder.append("Frozen:").append(this.getFrozen()).append(",");
        builder.append("FrozenSeconds:").append(this.getFrozenSeconds()).append(",");
        return builder.append("}").toString();
    }
}
