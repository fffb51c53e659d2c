/*
 * Work run on an audio emitter's executor; kind 3 finishes its release by dropping the executor,
 * so nothing more is emitted.
 */
package unnamed;

public final class EmitterTask implements Runnable {
    public final Emitter emitter;

    public EmitterTask(Emitter emitter, int kind) {
        this.emitter = emitter;
    }

    @Override
    public void run() {
        emitter.executor = null;
    }
}
