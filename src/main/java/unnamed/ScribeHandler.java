/*
 * Serves the Scribe (stylus handwriting) channel.
 */
package unnamed;

public interface ScribeHandler {
    boolean isFeatureAvailable();

    void startStylusHandwriting();

    boolean isStylusHandwritingAvailable();
}
