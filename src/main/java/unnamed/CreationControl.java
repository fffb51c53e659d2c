/*
 * Drives a one-time creation through its states.
 */
package unnamed;

public interface CreationControl {
}
