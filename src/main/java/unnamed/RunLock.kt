/*
 * The lock a one-time step runs under, so concurrent callers run it once (a coroutine Mutex).
 */
package unnamed

import kotlinx.coroutines.sync.Mutex

class RunLock : Mutex by Mutex()
