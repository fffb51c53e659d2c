/*
 * The timing of a pause emitter, changed together under the cell's lock: the delay before a pause
 * takes effect (ms) and whether one is pending.
 */
package unnamed;

public final class StateCell {
    public long delayMs;
    public boolean pending;
}
