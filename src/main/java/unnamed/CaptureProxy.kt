/*
 * The capture use case a capture callback belongs to.
 */
package unnamed

interface CaptureProxy
