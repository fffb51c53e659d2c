/*
 * The shared pause switch of the status stream: paused is honoured only while enabled is set.
 */
package unnamed;

public final class PauseState {
    public volatile boolean enabled;
    public volatile boolean paused;
}
