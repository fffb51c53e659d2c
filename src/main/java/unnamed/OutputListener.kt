/*
 * What an encoder tells the recorder: an error, the end of its output, a new output format and
 * each piece of encoded data.
 */
package unnamed

interface OutputListener {
    fun onEncodeError(error: DataEvent?)

    fun onEncodeStop()

    @Throws(Exception::class)
    fun onEncodedData(buffer: OutputBuffer)

    fun onOutputConfigUpdate(config: EncoderConfig)
}
