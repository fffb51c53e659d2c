/*
 * The final outcome of a connection test as onResult stored it: the error text (empty on
 * success), the id of the stage that caused a failure (0 for none), the HTTP status, the elapsed
 * time and the finding codes.
 */
package unnamed;

import java.util.ArrayList;

public final class CompletedInfo {
    public final String errorMessage;
    public final int rootCause;
    public final int httpStatus;
    public final int elapsedMs;
    public final ArrayList<String> findings;

    public CompletedInfo(String errorMessage, int rootCause, int httpStatus, int elapsedMs, ArrayList<String> findings) {
        this.errorMessage = errorMessage;
        this.rootCause = rootCause;
        this.httpStatus = httpStatus;
        this.elapsedMs = elapsedMs;
        this.findings = findings;
    }
}
