/*
 * Stands in for the gomobile binding's TailscaleEndpointStatus: the state of one Tailscale endpoint
 * of the config, its peers grouped by user, and its health messages.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class TailscaleEndpointStatus {
    String endpointTag = "";
    String backendState = "";
    String stateText = "";
    String authURL = "";
    String networkName = "";
    String magicDNSSuffix = "";
    boolean keyAuth = false;
    TailscalePeer self;
    TailscalePeer exitNode;
    final List<TailscaleUserGroup> userGroups = new ArrayList<>();
    final List<String> health = new ArrayList<>();
    boolean canShareFiles = false;
    int waitingFileCount = 0;
    int receivingFileCount = 0;
    int unreadFileCount = 0;

    TailscaleEndpointStatus() {
    }

    public String getEndpointTag() {
        return endpointTag;
    }

    public String getBackendState() {
        return backendState;
    }

    public String getStateText() {
        return stateText;
    }

    public String getAuthURL() {
        return authURL;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getMagicDNSSuffix() {
        return magicDNSSuffix;
    }

    public boolean getKeyAuth() {
        return keyAuth;
    }

    public TailscalePeer getSelf() {
        return self;
    }

    public TailscalePeer getExitNode() {
        return exitNode;
    }

    public TailscaleUserGroupIterator userGroups() {
        return Iterators.tailscaleUserGroups(userGroups);
    }

    public StringIterator health() {
        return Iterators.strings(health);
    }

    public boolean getCanShareFiles() {
        return canShareFiles;
    }

    public int getWaitingFileCount() {
        return waitingFileCount;
    }

    public int getReceivingFileCount() {
        return receivingFileCount;
    }

    public int getUnreadFileCount() {
        return unreadFileCount;
    }
}
