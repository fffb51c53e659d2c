/*
 * A callback contract for events raised while a Clip runs. Almost every method receives the owning
 * Clip, and most also receive a millisecond timestamp. onSession is the exception and receives
 * only a Session.
 */
package unnamed;

/**
 * Every method has a no-op default, so a listener overrides only the events it
 * cares about.
 */
public interface ObjectEventListener {
    default void onStateChanged(Clip owner, int state) {}

    default void onTick(Clip owner, long timestampMs) {}

    /**
     * Both positions arrive as plain longs, and nothing here says which one is larger.
     */
    default void onSeek(Clip owner, long fromTs, long toTs) {}

    default void onStart(Clip owner) {}
    default void onEnd(Clip owner) {}
    default void onStop(Clip owner) {}
    default void onPaused(Clip owner, long timestampMs, long durationMs) {}

    default void onSpan(Clip owner, long timestampMs, Span span) {}

    default void onSession(Session session) {}

    default void onCue(Clip owner, long timestampMs, Cue cue) {}

    default void onPayload(Clip owner, long timestampMs, Payload payload) {}

    default void onPayloadDone(Clip owner, long timestampMs, Payload payload) {}

    /**
     * The indices are plain ints with no ordering or range enforced by the interface.
     */
    default void onRange(Clip owner, long startTimestampMs, int startIndex,
            int endIndex) {}
}
