/*
 * Something a reader listener is told about when a new image (or item) is available from it.
 */
package unnamed;

public interface ImageReaderSource {
}
