/*
 * The agreed form of a stream: its resolution; newBuilder makes a changed copy.
 */
package unnamed

import android.util.Size

class StreamSpec(val resolution: Size) {
    fun newBuilder(): Builder = Builder(resolution)

    class Builder(var resolution: Size) {
        fun build(): StreamSpec = StreamSpec(resolution)
    }
}
