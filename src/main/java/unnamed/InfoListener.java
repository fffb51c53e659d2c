/*
 * Told when the information about a stream changes.
 */
package unnamed;

public interface InfoListener {
    void onInfo(StreamInfo info);
}
