/*
 * Sets the enabled state of one of the app's functions on the platform: 0 default, 1 enabled,
 * 2 disabled.
 */
package unnamed

interface AppFunctionStateApi {
    suspend fun setEnabled(name: String, state: Int)
}
