/*
 * Java proxy for a Go-side pool slot record: slot number, tag, delay, quarantine flag, connection
 * count and confirmed failure count. Each getter and setter is native, so the proxy holds only
 * refnum and reads current values from Go on every call. equals, hashCode and toString all use
 * these six fields in the same order.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class PoolSlot implements Seq.Proxy {
    static {
        // The static initialiser runs at class load, so Libbox.touch() happens before any
        // constructor or native method of this class.
        Libbox.touch();
    }
    
    public PoolSlot() {
        // Asks Go for a new slot object; its fields start at whatever the Go side sets.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public PoolSlot(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public final native int getConfirmedFailures();
    
    public final native void setConfirmedFailures(int v);
    
    public final native int getConnections();
    
    public final native void setConnections(int v);
    
    public final native int getDelay();
    
    public final native void setDelay(int v);
    
    public final native boolean getQuarantined();
    
    public final native void setQuarantined(boolean v);
    
    public final native int getSlot();
    
    public final native void setSlot(int v);
    
    public final native String getTag();
    
    public final native void setTag(String v);
    
    /**
     * Checks the int slot first, then the tag null-safely, then the rest. refnum is ignored, so
     * two proxies over distinct Go objects with the same values compare equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PoolSlot)) {
            return false;
        }
        PoolSlot that = (PoolSlot)o;
        if (getSlot()!= that.getSlot())  {
            return false;
        }
        String thisTag = getTag();
        String thatTag = that.getTag();
        if (thisTag == null) {
            if (thatTag != null) {
                return false;
            }
        } else if (!thisTag.equals(thatTag)) {
            return false;
        }
        if (getDelay()!= that.getDelay())  {
            return false;
        }
        if (getQuarantined()!= that.getQuarantined())  {
            return false;
        }
        if (getConnections()!= that.getConnections())  {
            return false;
        }
        if (getConfirmedFailures()!= that.getConfirmedFailures())  {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Boxes the six values into an array so Arrays.hashCode can combine them. For example,
        // calling setDelay changes the hash, so a slot kept in a hash set should not be changed.
        return java.util.Arrays.hashCode(new Object[] {getSlot(), getTag(), getDelay(), getQuarantined(), getConnections(), getConfirmedFailures()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PoolSlot").append("{");
        b.append("Slot:").append(getSlot()).append(",");
        b.append("Tag:").append(getTag()).append(",");
        b.append("Delay:").append(getDelay()).append(",");
        b.append("Quarantined:").append(getQuarantined()).append(",");
        b.append("Connections:").append(getConnections()).append(",");
        b.append("ConfirmedFailures:").append(getConfirmedFailures()).append(",");
        return b.append("}").toString();
    }
    
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
