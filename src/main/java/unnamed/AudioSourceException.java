/*
 * A failure of the audio source that the recording must hear about.
 */
package unnamed;

public class AudioSourceException extends Exception {
}
