/*
 * Java proxy for a Go-side record that holds a tag, a group flag, a Now string, transparent and
 * disabled flags and an error count. Every getter and setter is native, so the values live on the
 * Go side and each access crosses the go.Seq bridge. The proxy itself keeps only refnum. Equality,
 * hashing and the text form all come from fresh getter calls, so they reflect the current Go
 * values.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class ChainPosition implements Seq.Proxy {
    static {
        // Runs once at class load, before any constructor or native method here, so Libbox is
        // touched first.
        Libbox.touch();
    }
    
    public ChainPosition() {
        // Allocates a new Go object and registers this proxy with Seq under the number it returns.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Wraps a Go object that already exists, found by its number, instead of allocating one.
     */
    public ChainPosition(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public final native boolean getDisabled();
    
    public final native void setDisabled(boolean v);
    
    public final native long getErrors();
    
    public final native void setErrors(long v);
    
    public final native boolean getIsGroup();
    
    public final native void setIsGroup(boolean v);
    
    public final native String getNow();
    
    public final native void setNow(String v);
    
    public final native String getTag();
    
    public final native void setTag(String v);
    
    public final native boolean getTransparent();
    
    public final native void setTransparent(boolean v);
    
    /**
     * Tag and Now are compared null-safely: both null counts as a match, while only one null is a
     * mismatch. refnum is not compared, so two proxies over different Go objects with the same six
     * values are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ChainPosition)) {
            return false;
        }
        ChainPosition that = (ChainPosition)o;
        String thisTag = getTag();
        String thatTag = that.getTag();
        if (thisTag == null) {
            if (thatTag != null) {
                return false;
            }
        } else if (!thisTag.equals(thatTag)) {
            return false;
        }
        if (getIsGroup()!= that.getIsGroup())  {
            return false;
        }
        String thisNow = getNow();
        String thatNow = that.getNow();
        if (thisNow == null) {
            if (thatNow != null) {
                return false;
            }
        } else if (!thisNow.equals(thatNow)) {
            return false;
        }
        if (getTransparent()!= that.getTransparent())  {
            return false;
        }
        if (getDisabled()!= that.getDisabled())  {
            return false;
        }
        if (getErrors()!= that.getErrors())  {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes the same six fields that equals checks, so equal proxies hash alike. A setter
        // call changes the hash, so a proxy kept in a hash set must not be modified.
        return java.util.Arrays.hashCode(new Object[] {getTag(), getIsGroup(), getNow(), getTransparent(), getDisabled(), getErrors()});
    }
    
    @Override public String toString() {
        // The output looks like
        // ChainPosition{Tag:a,IsGroup:false,Now:b,Transparent:false,Disabled:false,Errors:0,},
        // with a comma after every field.
        StringBuilder b = new StringBuilder();
        b.append("ChainPosition").append("{");
        b.append("Tag:").append(getTag()).append(",");
        b.append("IsGroup:").append(getIsGroup()).append(",");
        b.append("Now:").append(getNow()).append(",");
        b.append("Transparent:").append(getTransparent()).append(",");
        b.append("Disabled:").append(getDisabled()).append(",");
        b.append("Errors:").append(getErrors()).append(",");
        return b.append("}").toString();
    }
    
    public final int refnum;
    
    /**
     * Adds a Seq reference to refnum on behalf of this proxy and returns the number.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
