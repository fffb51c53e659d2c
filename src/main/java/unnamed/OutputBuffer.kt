/*
 * One piece of encoded media: its bytes and their timing and flags. close gives the buffer back
 * to its encoder.
 */
package unnamed

import android.media.MediaCodec
import java.nio.ByteBuffer

interface OutputBuffer {
    val data: ByteBuffer
    val info: MediaCodec.BufferInfo

    fun close()
}
