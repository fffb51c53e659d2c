/*
 * Stands in for the gomobile binding's ConnectionTestRequest (made by
 * Libbox.newConnectionTestRequest): what a connection test fetches, as which app and inbound the
 * core routes it, and how much of the answer it keeps.
 */
package io.nekohasekai.libbox;

public final class ConnectionTestRequest {
    String link = "";
    String packageName = "";
    String inbound = "";
    boolean appDNS;
    int depth;
    boolean fresh;
    HTTPHeaders headers;
    int maxBytes = 64 * 1024;

    ConnectionTestRequest() {
    }

    public void setLink(String v) {
        link = v;
    }

    public void setPackageName(String v) {
        packageName = v;
    }

    public void setInbound(String v) {
        inbound = v;
    }

    public void setAppDNS(boolean v) {
        appDNS = v;
    }

    public void setDepth(int v) {
        depth = v;
    }

    public void setFresh(boolean v) {
        fresh = v;
    }

    public void setHeaders(HTTPHeaders v) {
        headers = v;
    }

    public void setMaxBytes(int v) {
        maxBytes = v;
    }
}
