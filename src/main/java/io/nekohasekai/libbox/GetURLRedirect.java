/*
 * Java proxy (gomobile) for one redirect of a core URL fetch: status, location, link, remote
 * address and headers.
 */
package io.nekohasekai.libbox;

import go.Seq;

import java.util.Arrays;

public final class GetURLRedirect implements Seq.Proxy {
    public final int refnum;

    static {
        // Calling a static method of Libbox forces that class to initialize before any native
        // method here runs.
        Libbox.touch();
    }

    /**
     * Java handle for a Go value named by refnum; each accessor below is native, so nothing is
     * cached on this side.
     */
    public GetURLRedirect() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    public GetURLRedirect(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(this.refnum, this);
    }

    public native HTTPHeaderIterator headers();

    public native String link();

    public native String location();

    public native String remoteAddr();

    public native int status();

    /**
     * No fields are compared, so any two GetURLRedirect instances are equal; hashCode matches this
     * by always returning 1, the hash of an empty array.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof GetURLRedirect) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[0]);
    }

    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetURLRedirect").append("{");
        return builder.append("}").toString();
    }
}
