/*
 * How audio is captured for a recording: sample rate, channel count and encoding format.
 */
package unnamed;

public final class AudioSettings {
    public final int sampleRate;
    public final int channelCount;

    public AudioSettings(int sampleRate, int channelCount, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }
}
