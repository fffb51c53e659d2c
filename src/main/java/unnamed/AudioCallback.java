/*
 * Told about an audio source's problems while it captures.
 */
package unnamed;

public interface AudioCallback {
}
