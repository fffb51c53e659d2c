/*
 * Java proxy (gomobile) for the core's impairment status, held as one content string.
 */
package io.nekohasekai.libbox;

import go.Seq;

import java.util.Arrays;

public final class ImpairStatus implements Seq.Proxy {
    public final int refnum;

    static {
        Libbox.touch();
    }

    public ImpairStatus() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    public ImpairStatus(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Content lives on the Go side; the getter and setter cross the native boundary on every call.
     */
    public final native String getContent();

    public final native void setContent(String content);

    /**
     * Two statuses are equal when their content strings match, with null equal only to null; each
     * side's getter is called once.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof ImpairStatus) {
            ImpairStatus status = (ImpairStatus) other;
            String content = this.getContent();
            String otherContent = status.getContent();
            return content == null ? otherContent == null : content.equals(otherContent);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hash of a one-element array, so null content gives 31*1+0 = 31; equal contents always
        // give equal hashes.
        return Arrays.hashCode(new Object[]{this.getContent()});
    }

    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Output keeps a trailing comma, e.g. content "x" gives ImpairStatus{Content:x,}.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ImpairStatus").append("{");
        builder.append("Content:").append(this.getContent()).append(",");
        return builder.append("}").toString();
    }
}
