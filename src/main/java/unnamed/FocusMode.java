/*
 * The auto-focus mode a capture result reports.
 */
package unnamed;

public enum FocusMode {
    UNKNOWN,
    OFF,
    AUTO,
    CONTINUOUS
}
