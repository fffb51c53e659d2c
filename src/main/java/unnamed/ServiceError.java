/*
 * A failure that carries its own error code next to the message, so that BgControlProvider can put
 * the code into the error bundle and BgClient can read it back on the UI side (BG_CALL_FAILED,
 * BG_NO_PIPE, BG_UNKNOWN_METHOD, ...).
 */
package unnamed;

public class ServiceError extends Exception {
    public final String code;

    public ServiceError(String code, String message) {
        super(message);
        this.code = code;
    }
}
