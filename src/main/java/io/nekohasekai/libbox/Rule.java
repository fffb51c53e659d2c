/*
 * Java proxy for a Go-side rule record: type, payload and action strings, a DNS flag, an index, a
 * match count, and upload and download counters. All fields are read and written through native
 * calls keyed by refnum, so the Java object keeps no copy. equals and hashCode cover all eight
 * fields, so two rules are equal only when every counter also matches.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class Rule implements Seq.Proxy {
    static {
        // Class-load hook; it runs once, before the first constructor or native call here.
        Libbox.touch();
    }
    
    public Rule() {
        // Creates a new Go rule and registers this proxy with Seq under the returned number.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Adopts an existing Go rule, identified by refnum, without allocating.
     */
    public Rule(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public final native String getAction();
    
    public final native void setAction(String v);
    
    public final native long getDownload();
    
    public final native void setDownload(long v);
    
    public final native int getIndex();
    
    public final native void setIndex(int v);
    
    public final native boolean getIsDNS();
    
    public final native void setIsDNS(boolean v);
    
    public final native long getMatchCount();
    
    public final native void setMatchCount(long v);
    
    public final native String getPayload();
    
    public final native void setPayload(String v);
    
    public final native String getType();
    
    public final native void setType(String v);
    
    public final native long getUpload();
    
    public final native void setUpload(long v);
    
    /**
     * Strings are compared null-safely: both null counts as a match, one null does not. Because
     * MatchCount, Upload and Download take part, a rule compared against a proxy holding earlier
     * counter values is unequal even when type, payload and action agree.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Rule)) {
            return false;
        }
        Rule that = (Rule)o;
        String thisType = getType();
        String thatType = that.getType();
        if (thisType == null) {
            if (thatType != null) {
                return false;
            }
        } else if (!thisType.equals(thatType)) {
            return false;
        }
        String thisPayload = getPayload();
        String thatPayload = that.getPayload();
        if (thisPayload == null) {
            if (thatPayload != null) {
                return false;
            }
        } else if (!thisPayload.equals(thatPayload)) {
            return false;
        }
        String thisAction = getAction();
        String thatAction = that.getAction();
        if (thisAction == null) {
            if (thatAction != null) {
                return false;
            }
        } else if (!thisAction.equals(thatAction)) {
            return false;
        }
        if (getIsDNS()!= that.getIsDNS())  {
            return false;
        }
        if (getIndex()!= that.getIndex())  {
            return false;
        }
        if (getMatchCount()!= that.getMatchCount())  {
            return false;
        }
        if (getUpload()!= that.getUpload())  {
            return false;
        }
        if (getDownload()!= that.getDownload())  {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Uses the same eight fields as equals, in the same order, so rules that are equal at the
        // same moment hash alike.
        return java.util.Arrays.hashCode(new Object[] {getType(), getPayload(), getAction(), getIsDNS(), getIndex(), getMatchCount(), getUpload(), getDownload()});
    }
    
    @Override public String toString() {
        // The output looks like
        // Rule{Type:a,Payload:b,Action:c,IsDNS:false,Index:0,MatchCount:0,Upload:0,Download:0,},
        // with a comma after each field. Null strings appear as null.
        StringBuilder b = new StringBuilder();
        b.append("Rule").append("{");
        b.append("Type:").append(getType()).append(",");
        b.append("Payload:").append(getPayload()).append(",");
        b.append("Action:").append(getAction()).append(",");
        b.append("IsDNS:").append(getIsDNS()).append(",");
        b.append("Index:").append(getIndex()).append(",");
        b.append("MatchCount:").append(getMatchCount()).append(",");
        b.append("Upload:").append(getUpload()).append(",");
        b.append("Download:").append(getDownload()).append(",");
        return b.append("}").toString();
    }
    
    public final int refnum;
    
    /**
     * Adds a Seq reference for this proxy and returns refnum for use on the Go side.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
