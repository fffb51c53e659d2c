/*
 * A method call on a channel: the method name and its arguments, with argument(key) reading one
 * entry of a map argument. Other parts of the app build it as a plain holder of two objects and a
 * kind (a recorder, an error consumer), read through the fields named after those roles, or as a
 * table sized by an int, or as the callback of a future.
 */
package unnamed;

import java.util.Map;

public final class CallTable<T> implements ImageReaderSource, FutureCallback {
    /** The method name of a call. */
    public final Object name;
    /** The arguments of a call. */
    public final Object arguments;
    /** First object of a holder: the recorder it works for. */
    public final Object recorder;
    /** Second object of a holder: where errors are sent. */
    public final Object errorConsumer;
    public final int kind;

    public CallTable(String method, Object arguments) {
        this.name = method;
        this.arguments = arguments;
        this.recorder = null;
        this.errorConsumer = null;
        this.kind = -1;
    }

    public CallTable(Object first, Object second, int kind, boolean unused) {
        this.name = null;
        this.arguments = null;
        this.recorder = first;
        this.errorConsumer = second;
        this.kind = kind;
    }

    /** The value under key when the arguments are a map; null when absent or not a map. */
    public <V> V argument(String key) {
        if (arguments instanceof Map) {
            return (V) ((Map) arguments).get(key);
        }
        return null;
    }

    @Override
    public String toString() {
        return "CallTable(" + name + ", " + arguments + ")";
    }

    /**
     * As the callback of a future (kind 25: a processing node's output surface, with recorder the
     * node and errorConsumer the output edge): the ready output surface becomes the one the node's
     * render pipeline draws to; a failure closes the edge.
     */
    @Override
    public void onSuccess(Object value) {
        if (kind == 25 && value instanceof OutputFutureTask.Output) {
            ((RenderProcessor) ((ProcessorNodeHandler) recorder).getCallback()).pipeline.outputSurface = ((OutputFutureTask.Output) value).getSurface();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        if (kind == 25) {
            android.util.Log.w("SurfaceProcessorNode", "output surface failed: " + error);
            ((StreamEdge) errorConsumer).dispose();
        }
    }
}
