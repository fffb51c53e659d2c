/*
 * An image (frame) waiting to be used: its size, and close, which gives its buffer back.
 */
package unnamed;

public interface PendingUpdate {
    int getWidth();

    int getHeight();

    void close();
}
