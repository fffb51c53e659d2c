/*
 * Told when a source has a new image (or item) available.
 */
package unnamed;

public interface ReaderListener {
    void onAvailable(ImageReaderSource source);
}
