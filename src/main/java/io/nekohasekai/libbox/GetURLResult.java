/*
 * Read-only Java view of a Go-side URL fetch result. It exposes the content, content type, elapsed
 * time, headers, redirects, remote address, status and truncation flags. Every accessor is a
 * native call against the Go object numbered by refnum.
 */
package io.nekohasekai.libbox;

import go.Seq;

public final class GetURLResult implements Seq.Proxy {
    static {
        Libbox.touch();
    }
    
    public GetURLResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    /**
     * Wraps an existing Go result by number and registers this proxy with Seq.
     */
    public GetURLResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public native String content();
    
    public native String contentType();
    
    public native int elapsedMs();
    
    public native HTTPHeaderIterator headers();
    
    public native boolean headersTruncated();
    
    /**
     * Each call returns an iterator from Go over the redirects.
     */
    public native GetURLRedirectIterator redirects();
    
    public native String remoteAddr();
    
    public native int status();
    
    public native boolean truncated();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GetURLResult)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GetURLResult").append("{");
        return b.append("}").toString();
    }
    
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
