/*
 * Stands in for the gomobile binding's handler of a Taildrop inbox subscription: receives each
 * inbox snapshot, or an error message.
 */
package io.nekohasekai.libbox;

public interface TaildropInboxHandler {
    void onError(String message);

    void onInboxUpdate(TaildropInbox inbox);
}
