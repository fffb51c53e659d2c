/*
 * What a recording reports while it runs: the latest audio amplitude.
 */
package unnamed;

public final class RecorderState {
    public volatile double audioAmplitude;
}
