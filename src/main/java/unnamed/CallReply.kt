/*
 * The UI's reply to a call that LibboxCallBridge sent over the event pipe, as BgMethods'
 * "uiCallReply" delivers it: a value, an error with a code and message, or "not implemented"
 * (the UI has no handler for the method).
 */
package unnamed

sealed class CallReply

class OkReply(@JvmField val value: Any?) : CallReply()

class ErrorReply(code: String, @JvmField val message: String?) : CallReply()

object EmptyReply : CallReply()
