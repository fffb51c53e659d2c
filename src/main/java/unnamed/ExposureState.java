/*
 * The auto-exposure state a capture result reports.
 */
package unnamed;

public enum ExposureState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    FLASH_REQUIRED,
    CONVERGED,
    LOCKED
}
