/*
 * The next step of AssistantBridge.launchAndCall after an unanswered call: launch the app, wait
 * and retry, or give up.
 */
package unnamed

enum class LaunchStep { LAUNCH, WAIT, GIVE_UP }
