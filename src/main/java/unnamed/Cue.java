/*
 * A point event on a clip's timeline, delivered through ObjectEventListener.onCue.
 */
package unnamed;

public class Cue extends TimedItem {
}
