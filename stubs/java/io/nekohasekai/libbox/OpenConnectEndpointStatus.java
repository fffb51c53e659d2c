/*
 * Stands in for the gomobile binding's OpenConnectEndpointStatus: the state of one OpenConnect
 * endpoint, with a pending authentication challenge or the tunnel it holds.
 */
package io.nekohasekai.libbox;

public final class OpenConnectEndpointStatus {
    String endpointTag = "";
    String state = "";
    String stateText = "";
    String error = "";
    OpenConnectAuthChallenge authChallenge;
    OpenConnectTunnelInfo tunnelInfo;

    OpenConnectEndpointStatus() {
    }

    public String getEndpointTag() {
        return endpointTag;
    }

    public String getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public String getError() {
        return error;
    }

    public OpenConnectAuthChallenge getAuthChallenge() {
        return authChallenge;
    }

    public OpenConnectTunnelInfo getTunnelInfo() {
        return tunnelInfo;
    }
}
