/*
 * Holds the request that a capture callback refers to while it is processed.
 */
package unnamed;

public final class TintDelegate {
    public volatile Object request;
}
