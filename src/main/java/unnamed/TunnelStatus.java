/*
 * The life of the VPN tunnel as the app reports it: Stopped, Starting, Started, Stopping. The names
 * are also the wire form sent to the UI and the assistant ("Started", ...).
 */
package unnamed;

public enum TunnelStatus {
    Stopped,
    Starting,
    Started,
    Stopping
}
