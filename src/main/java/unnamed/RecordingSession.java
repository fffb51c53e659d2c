/*
 * A recording being set up: its audio source, the executor its steps run on, and the future of the
 * audio source being ready.
 */
package unnamed;

public final class RecordingSession {
    public final AudioSourceHolder audioSource;
    public final OrderedExecutor executor;
    public final AsyncResult audioFuture;

    public RecordingSession(AudioSourceHolder audioSource, OrderedExecutor executor, AsyncResult audioFuture) {
        this.audioSource = audioSource;
        this.executor = executor;
        this.audioFuture = audioFuture;
    }
}
