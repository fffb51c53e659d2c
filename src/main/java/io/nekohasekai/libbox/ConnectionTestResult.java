/*
 * Read-only Java view of a Go-side connection test result. It exposes body bytes, content type,
 * elapsed time, error text, HTTP status, a root cause code, truncation flags, and iterators over
 * findings and headers. Each accessor is a native call keyed by refnum, and there are no setters.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class ConnectionTestResult implements Seq.Proxy {
    static {
        Libbox.touch();
    }
    
    public ConnectionTestResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Used when Go hands back an existing result by number. The no-argument constructor allocates
     * a new one instead.
     */
    public ConnectionTestResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Returns the body as a byte array produced by the Go side.
     */
    public native byte[] body();
    
    public native String contentType();
    
    public native int elapsedMs();
    
    public native String errorMessage();
    
    public native ConnectionTestFindingIterator findings();
    
    public native HTTPHeaderIterator headers();
    
    public native boolean headersTruncated();
    
    public native int httpStatus();
    
    public native int rootCause();
    
    public native boolean stagesTruncated();
    
    public native boolean truncated();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ConnectionTestResult)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnectionTestResult").append("{");
        return b.append("}").toString();
    }
    
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
