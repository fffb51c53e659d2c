/*
 * A media clip whose playback events reach ObjectEventListener.
 */
package unnamed;

public class Clip {
}
