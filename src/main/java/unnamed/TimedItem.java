/*
 * Something placed on a clip's timeline (a cue or a span), handed to an ObjectEventListener with
 * the time it occurs at.
 */
package unnamed;

public abstract class TimedItem {
}
