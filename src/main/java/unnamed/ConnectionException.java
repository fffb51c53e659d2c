/*
 * The failure of an assistant call: a short code such as "invalid_argument", "not_found",
 * "vpn_off", "busy", "app_not_open" or "core_error", and a message meant for the user. BgMethods
 * turns it into an error map, and LxBoxAppFunctionService into the matching app-function error.
 */
package unnamed;

public class ConnectionException extends RuntimeException {
    public final String code;

    public ConnectionException(String code, String message) {
        super(message);
        this.code = code;
    }
}
