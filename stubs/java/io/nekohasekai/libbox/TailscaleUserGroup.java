/*
 * Stands in for the gomobile binding's TailscaleUserGroup: the peers of one tailnet user.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class TailscaleUserGroup {
    long userID = 0;
    String loginName = "";
    String displayName = "";
    final List<TailscalePeer> peers = new ArrayList<>();

    TailscaleUserGroup() {
    }

    public long getUserID() {
        return userID;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public TailscalePeerIterator peers() {
        return Iterators.tailscalePeers(peers);
    }
}
