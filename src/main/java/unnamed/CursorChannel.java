/*
 * The mouse-cursor channel: its handler (a DispatchHandler over the view) sets the cursor.
 */
package unnamed;

public final class CursorChannel {
    public volatile Object handler;
}
