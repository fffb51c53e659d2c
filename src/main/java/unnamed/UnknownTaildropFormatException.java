/*
 * Thrown when the service-file builder answers a result kind the caller does not know.
 */
package unnamed;

public final class UnknownTaildropFormatException extends RuntimeException {
    public UnknownTaildropFormatException() {
        super("unknown service file result");
    }
}
