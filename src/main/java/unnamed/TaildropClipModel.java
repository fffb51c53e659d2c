/*
 * What the Taildrop clip screen shows: the peers the clip can be sent to, each on the Tailscale
 * endpoint (tag) it is reached through, or, when there are none, the string resource that says
 * why (messageRes, 0 while there are targets).
 */
package unnamed;

import java.util.List;

public final class TaildropClipModel {
    public final List targets;
    public final int messageRes;

    public TaildropClipModel(List targets, int messageRes) {
        this.targets = targets;
        this.messageRes = messageRes;
    }

    /** One peer that takes files: its endpoint tag, stable id, shown name and whether it is online. */
    public static final class Target {
        public final String tag;
        public final String peerId;
        public final String peerName;
        public final boolean online;

        public Target(String tag, String peerId, String peerName, boolean online) {
            this.tag = tag;
            this.peerId = peerId;
            this.peerName = peerName;
            this.online = online;
        }
    }
}
