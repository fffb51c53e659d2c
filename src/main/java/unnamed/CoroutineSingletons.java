/*
 * Markers of the suspend protocol: a suspend function returns COROUTINE_SUSPENDED when it will
 * deliver its result later through its continuation; UNDECIDED and RESUMED track a
 * SafeContinuation's state.
 */
package unnamed;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
