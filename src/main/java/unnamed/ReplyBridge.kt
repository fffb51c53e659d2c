/*
 * Decodes the raw reply of a channel message with the node's codec and hands it to the caller's
 * reply (kind 0).
 */
package unnamed

import java.nio.ByteBuffer

class ReplyBridge(
    kind: Int,
    private val node: ProcessorNodeHandler,
    private val reply: ReplyCallback,
) : ReplyCallback {
    override fun reply(reply: Any?) {
        this.reply.reply((node.link as PayloadCodec).decode(reply as ByteBuffer?))
    }
}
