/*
 * A request error about the function call itself: by default the requested function does not
 * exist (1003); with kind 3 a parameter is missing or of the wrong type (1001).
 */
package unnamed

class FunctionNotFoundError(errorMessage: String?, kind: Int = 0) :
    RequestFailure(errorMessage, kind)
