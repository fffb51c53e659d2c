/*
 * The states of a lifecycle's handler: attached, or being removed (RemovingHandler).
 */
package unnamed;

public enum HandlerStates {
    AttachedHandler,
    RemovingHandler
}
