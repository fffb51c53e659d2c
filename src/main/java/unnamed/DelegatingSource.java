/*
 * Playback that passes every call to its delegate unchanged, except the state code, which it
 * remaps.
 */
package unnamed;

public final class DelegatingSource implements Playback {
    public final PlaybackDelegate delegate;

    public DelegatingSource(PlaybackDelegate playback) {
        this.delegate = playback;
    }

    @Override
    public final void attach(Listener listener) {
        this.delegate.attach(listener);
    }

    @Override
    public final Snapshot snapshot() {
        return this.delegate.snapshot();
    }

    @Override
    public final int getStateCode() {
        // After Formats.toStateCode, 1 becomes 2, 2 becomes 3 and 3 becomes 1; any other code, 0
        // included, becomes 0.
        int code = Formats.toStateCode(this.delegate.getStateCode());
        if (code == 1) {
            return 2;
        }
        if (code == 2) {
            return 3;
        }
        return code == 3 ? 1 : 0;
    }

    @Override
    public final long getPosition() {
        return this.delegate.getPosition();
    }
}
