/*
 * A failed still capture: its error code (1 file save, 2 capture, 3 camera closed, 4 invalid
 * camera) and what went wrong.
 */
package unnamed

class CaptureFailure(val errorCode: Int, val cause: Throwable?)
