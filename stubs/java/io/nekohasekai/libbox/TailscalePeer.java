/*
 * Stands in for the gomobile binding's TailscalePeer: one node of a tailnet.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds peer fields that same-package code fills in, with empty-string, false and zero defaults;
 * each getter returns its field as it stands, and tailscaleIPs wraps the ips list through
 * Iterators.strings.
 */
public final class TailscalePeer {
    final List<String> ips = new ArrayList<>();
    String stableID = "";
    String hostName = "";
    String dnsName = "";
    String os = "";
    boolean online = false;
    boolean exitNode = false;
    boolean exitNodeOption = false;
    boolean shareeNode = false;
    boolean expired = false;
    long keyExpiry = 0;
    long lastSeen = 0;
    String path = "";
    String endpoint = "";
    String peerRelay = "";
    String derpRegionCode = "";
    long lastHandshake = 0;
    boolean canReceiveFiles = false;

    TailscalePeer() {
    }

    public StringIterator tailscaleIPs() {
        return Iterators.strings(ips);
    }

    public String getStableID() {
        return stableID;
    }

    public String getHostName() {
        return hostName;
    }

    public String getDNSName() {
        return dnsName;
    }

    public String getOS() {
        return os;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean getExitNode() {
        return exitNode;
    }

    public boolean getExitNodeOption() {
        return exitNodeOption;
    }

    public boolean getShareeNode() {
        return shareeNode;
    }

    public boolean getExpired() {
        return expired;
    }

    public long getKeyExpiry() {
        return keyExpiry;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getPath() {
        return path;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getPeerRelay() {
        return peerRelay;
    }

    public String getDERPRegionCode() {
        return derpRegionCode;
    }

    public long getLastHandshake() {
        return lastHandshake;
    }

    public boolean getCanReceiveFiles() {
        return canReceiveFiles;
    }
}
