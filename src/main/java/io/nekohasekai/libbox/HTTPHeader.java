/*
 * Java proxy (gomobile) for one HTTP header of a core reply: key() and value().
 */
package io.nekohasekai.libbox;

import go.Seq;

import java.util.Arrays;

public final class HTTPHeader implements Seq.Proxy {
    public final int refnum;

    static {
        Libbox.touch();
    }

    public HTTPHeader() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    /**
     * Wraps an existing Go value under refnum instead of allocating one; trackGoRef registers this
     * proxy for that reference.
     */
    public HTTPHeader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(this.refnum, this);
    }

    public native String key();

    public native String value();

    /**
     * Equality ignores key() and value(): any two HTTPHeader objects are equal, and hashCode stays
     * consistent by always returning 1.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof HTTPHeader) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[0]);
    }

    /**
     * Adds a Go-side reference for this proxy before returning the refnum, keeping the value alive
     * while the number is passed on.
     */
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HTTPHeader").append("{");
        return builder.append("}").toString();
    }
}
