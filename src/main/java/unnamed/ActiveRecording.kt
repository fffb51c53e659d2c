/*
 * A recording in progress: the file its muxer writes.
 */
package unnamed

class ActiveRecording(val outputPath: String)
