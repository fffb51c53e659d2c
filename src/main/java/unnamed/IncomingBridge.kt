/*
 * Decodes a raw message arriving on a node's channel with its codec, hands it to the handler, and
 * encodes the handler's answer back (kind 5).
 */
package unnamed

import java.nio.ByteBuffer

class IncomingBridge(
    private val node: ProcessorNodeHandler,
    private val handler: MessageCallback,
    kind: Int,
    unused: Boolean,
) : BinaryMessageSink {
    override fun onDataReceived(message: ByteBuffer?, reply: ReplyCallback?) {
        val codec = node.link as PayloadCodec
        handler.onMessage(codec.decode(message)) { answer -> reply?.reply(codec.encode(answer)) }
    }
}
