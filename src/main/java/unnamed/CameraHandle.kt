/*
 * The camera a stream's frames come from, as the processing nodes pass it along.
 */
package unnamed

interface CameraHandle
