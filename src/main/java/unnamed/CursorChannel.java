/*
 * The mouse-cursor channel: its handler (a DispatchHandler over the view) sets the cursor.
 */
package unnamed;

public final class CursorChannel {
    public final MessengerHost messenger;
    public volatile Object handler;

    public CursorChannel(MessengerHost messenger) {
        this.messenger = messenger;
    }
}
