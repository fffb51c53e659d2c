/*
 * Runs one step of an AudioSourceHolder change on whatever thread executes it, with mode choosing
 * the step. Mode 0 acts only when readState gives 0: it clears the pending surface and the ready
 * flag, sets state 2, queues a mode 1 task with the same enabled value on the holder's executor,
 * and then refreshes. Any other mode stores enabled in pendingEnabled when it changed and applies
 * it if the state field equals 2. In both modes, readState 2 means the source was released and
 * raises an assertion.
 */
package unnamed;

public final class AudioSourceTask implements Runnable {
    public final int mode;
    public final AudioSourceHolder owner;
    public final boolean enabled;

    public AudioSourceTask(AudioSourceHolder audioSourceHolder, boolean enabled, int mode) {
        this.mode = mode;
        this.owner = audioSourceHolder;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean enabled = this.enabled;
        AudioSourceHolder audioSourceHolder = this.owner;
        switch (this.mode) {
            case 0:
                int readState = Formats.readState(audioSourceHolder.state);
                if (readState != 0) {
                    if (readState == 2) {
                        ReflectionHelper.throwAssertion("AudioSource is released");
                        break;
                    }
                } else {
                    audioSourceHolder.pendingSurface.set(null);
                    audioSourceHolder.ready.set(false);
                    audioSourceHolder.setState(2);
                    audioSourceHolder.executor.execute(new AudioSourceTask(audioSourceHolder, enabled, 1));
                    audioSourceHolder.refresh();
                    break;
                }
                break;
            default:
                int readState2 = Formats.readState(audioSourceHolder.state);
                if (readState2 == 0 || readState2 == 1) {
                    // An unchanged value is skipped, so the same setting is not applied again.
                    if (audioSourceHolder.pendingEnabled != enabled) {
                        audioSourceHolder.pendingEnabled = enabled;
                        if (audioSourceHolder.state == 2) {
                            audioSourceHolder.applyEnabled();
                            break;
                        }
                    }
                } else if (readState2 == 2) {
                    ReflectionHelper.throwAssertion("AudioSource is released");
                    break;
                }
                break;
        }
    }
}
