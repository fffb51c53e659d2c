/*
 * A copy of an encoded buffer that stays valid after the original went back to its encoder.
 */
package unnamed

import android.media.MediaCodec
import java.nio.ByteBuffer

class CopiedBuffer(source: OutputBuffer) : OutputBuffer {
    override val data: ByteBuffer = ByteBuffer.allocate(source.data.remaining()).apply {
        put(source.data.duplicate())
        flip()
    }
    override val info = MediaCodec.BufferInfo().apply {
        set(0, data.remaining(), source.info.presentationTimeUs, source.info.flags)
    }

    override fun close() {}
}
