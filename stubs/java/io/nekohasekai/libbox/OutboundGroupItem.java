/*
 * Stands in for the gomobile binding's OutboundGroupItem: one outbound or endpoint of the running
 * config, with its last URL test delay (0 when untested or failed) and time, and for endpoints their
 * state.
 */
package io.nekohasekai.libbox;

public final class OutboundGroupItem {
    String tag = "";
    String type = "";
    int urlTestDelay = 0;
    long urlTestTime = 0;
    int penalties = 0;
    String endpointState = "";

    OutboundGroupItem() {
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public int getURLTestDelay() {
        return urlTestDelay;
    }

    public long getURLTestTime() {
        return urlTestTime;
    }

    public int getPenalties() {
        return penalties;
    }

    public String getEndpointState() {
        return endpointState;
    }
}
