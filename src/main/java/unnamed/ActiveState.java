/*
 * Two-valued state flag: ACTIVE or INACTIVE.
 */
package unnamed;

public enum ActiveState {
    ACTIVE,
    INACTIVE
}
