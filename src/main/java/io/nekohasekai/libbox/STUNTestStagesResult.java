/*
 * Java proxy (gomobile) for the outcome of the core's staged STUN test: the external address, the
 * latency and the NAT behaviour found.
 */
package io.nekohasekai.libbox;

import go.Seq;

import java.util.Arrays;

/**
 * Proxy whose nine fields all live in the Go value; getters and setters are native calls, and
 * equals, hashCode and toString read every field through them.
 */
public final class STUNTestStagesResult implements Seq.Proxy {
    public final int refnum;

    static {
        Libbox.touch();
    }

    /**
     * __New creates a new Go value whose refnum this proxy then tracks; the int constructor below
     * instead wraps one that already exists.
     */
    public STUNTestStagesResult() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    public STUNTestStagesResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(this.refnum, this);
    }

    public final native String getExternalAddr();

    public final native void setExternalAddr(String externalAddr);

    public final native int getLatencyMs();

    public final native void setLatencyMs(int latencyMs);

    /**
     * NAT mapping, NAT filtering and root cause are plain ints passed through as the Go side gives
     * them; no meaning is attached to them here.
     */
    public final native int getNATMapping();

    public final native void setNATMapping(int natMapping);

    public final native int getNATFiltering();

    public final native void setNATFiltering(int natFiltering);

    public final native boolean getNATTypeSupported();

    public final native void setNATTypeSupported(boolean natTypeSupported);

    public final native String getError();

    public final native void setError(String error);

    public final native boolean getRouted();

    public final native void setRouted(boolean routed);

    public final native int getRootCause();

    public final native void setRootCause(int rootCause);

    public final native boolean getStagesTruncated();

    public final native void setStagesTruncated(boolean stagesTruncated);

    /**
     * Fields are checked in declaration order: external address, latency, mapping, filtering, type
     * support, error, routed, root cause, truncated; the first difference returns false.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof STUNTestStagesResult) {
            STUNTestStagesResult result = (STUNTestStagesResult) other;
            String value = this.getExternalAddr();
            String otherValue = result.getExternalAddr();
            // Null-safe string check: null matches only null, otherwise String.equals decides; if
            // both match, control falls through to the numeric checks.
            if (value == null) {
                if (otherValue != null) {
                    return false;
                }
            } else if (!value.equals(otherValue)) {
                return false;
            }

            if (this.getLatencyMs() != result.getLatencyMs()) {
                return false;
            } else if (this.getNATMapping() != result.getNATMapping()) {
                return false;
            } else if (this.getNATFiltering() != result.getNATFiltering()) {
                return false;
            } else if (this.getNATTypeSupported() != result.getNATTypeSupported()) {
                return false;
            } else {
                // The same two locals are reused for the error strings, with the same null rule as
                // for the address.
                value = this.getError();
                otherValue = result.getError();
                if (value == null) {
                    if (otherValue != null) {
                        return false;
                    }
                } else if (!value.equals(otherValue)) {
                    return false;
                }

                if (this.getRouted() != result.getRouted()) {
                    return false;
                } else if (this.getRootCause() != result.getRootCause()) {
                    return false;
                } else {
                    // Reached only when all eight earlier fields match, so the truncation flag
                    // alone decides the result.
                    return this.getStagesTruncated() == result.getStagesTruncated();
                }
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal results give equal hashes;
        // null strings add 0 to the hash.
        return Arrays.hashCode(new Object[]{this.getExternalAddr(), this.getLatencyMs(), this.getNATMapping(), this.getNATFiltering(), this.getNATTypeSupported(), this.getError(), this.getRouted(), this.getRootCause(), this.getStagesTruncated()});
    }

    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Each field is written as Name:value followed by a comma, so a null address prints as
     * ExternalAddr:null, and the last field also ends with a comma before the closing brace.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("STUNTestStagesResult").append("{");
        builder.append("ExternalAddr:").append(this.getExternalAddr()).append(",");
        builder.append("LatencyMs:").append(this.getLatencyMs()).append(",");
        builder.append("NATMapping:").append(this.getNATMapping()).append(",");
        builder.append("NATFiltering:").append(this.getNATFiltering()).append(",");
        builder.append("NATTypeSupported:").append(this.getNATTypeSupported()).append(",");
        builder.append("Error:").append(this.getError()).append(",");
        builder.append("Routed:").append(this.getRouted()).append(",");
        builder.append("RootCause:").append(this.getRootCause()).append(",");
        builder.append("StagesTruncated:").append(this.getStagesTruncated()).append(",");
        return builder.append("}").toString();
    }
}
