/*
 * Where a failed check broke: the category (dns, http, tls, route, tunnel or connect) and, for a
 * DNS failure, the DNS server involved (empty otherwise).
 */
package unnamed;

public final class FailureStage {
    public final String stage;
    public final String detail;

    public FailureStage(String stage, String detail) {
        this.stage = stage;
        this.detail = detail;
    }
}
