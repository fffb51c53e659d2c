/*
 * Java proxy for a Go-side chain state with a tag, a dial count and an error count, plus a native
 * positions() that yields a ChainPositionIterator. All state lives on the Go side behind refnum.
 * equals, hashCode and toString read that state through native getters on every call.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class ChainState implements Seq.Proxy {
    static {
        Libbox.touch();
    }
    
    public ChainState() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public ChainState(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public final native long getDials();
    
    public final native void setDials(long v);
    
    public final native long getErrors();
    
    public final native void setErrors(long v);
    
    public final native String getTag();
    
    public final native void setTag(String v);
    
    /**
     * Each call goes to Go. What the iterator holds plays no part in equals, hashCode or toString.
     */
    public native ChainPositionIterator positions();
    
    /**
     * Two states are equal when Tag (null-safe), Dials and Errors match, whatever their refnum.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ChainState)) {
            return false;
        }
        ChainState that = (ChainState)o;
        String thisTag = getTag();
        String thatTag = that.getTag();
        if (thisTag == null) {
            if (thatTag != null) {
                return false;
            }
        } else if (!thisTag.equals(thatTag)) {
            return false;
        }
        if (getDials()!= that.getDials())  {
            return false;
        }
        if (getErrors()!= that.getErrors())  {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getTag(), getDials(), getErrors()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ChainState").append("{");
        b.append("Tag:").append(getTag()).append(",");
        b.append("Dials:").append(getDials()).append(",");
        b.append("Errors:").append(getErrors()).append(",");
        return b.append("}").toString();
    }
    
    /**
     * Names the Go object. It is fixed at construction and handed to Seq for tracking.
     */
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
