/*
 * Where a one-time creation stands.
 */
package unnamed;

public enum CreationState {
    PENDING,
    CREATING,
    CREATED
}
