/*
 * Wraps a downstream collector and intercepts every emitted value, sharing a ValueBox with the
 * creator. In kind 0 the box holds the last value passed on; in kind 1 it holds the failure the
 * downstream threw.
 */
package unnamed

// Kind 0 passes on a value only when it differs from the last one; kind 1 records a failure before rethrowing it.
class TransformCollector : ValueCollector {

    val kind: Int
    val upstream: ValueCollector
    val flowState: ValueBox

    constructor(source: DistinctSource?, box: ValueBox, downstream: ValueCollector) {
        kind = 0
        this.flowState = box
        upstream = downstream
    }

    constructor(downstream: ValueCollector, box: ValueBox) {
        kind = 1
        upstream = downstream
        flowState = box
    }

    /**
     * Markers.unset means nothing has been emitted yet, so the first value always passes; the
     * sequence 1, 1, 2 forwards 1 and 2.
     */
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            val previous = flowState.element
            if (previous === Markers.unset || !CoreUtil.areEqual(previous, value)) {
                flowState.element = value
                upstream.emit(value)
            }
            return
        }
        // The failure is stored before rethrowing, so the box's owner can inspect it after the
        // exception propagates.
        try {
            upstream.emit(value)
        } catch (th: Throwable) {
            flowState.element = th
            throw th
        }
    }
}
