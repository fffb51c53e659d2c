/*
 * One connection (endpoint or server entry) of the routing index: its id (the outbound or
 * endpoint tag), display name, type (wireguard, tailscale, openconnect, ...) and whether it is on.
 */
package unnamed;

public final class ConnectionEntry {
    public final String id;
    public final String name;
    public final String type;
    public final boolean enabled;

    public ConnectionEntry(String id, String name, String type, boolean enabled) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.enabled = enabled;
    }
}
