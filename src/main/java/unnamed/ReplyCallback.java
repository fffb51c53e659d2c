/*
 * Receives the answer to one channel message (encoded bytes or a decoded value, depending on the
 * layer), or null when there is none.
 */
package unnamed;

public interface ReplyCallback {
    void reply(Object reply);
}
