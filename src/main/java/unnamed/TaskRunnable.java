/*
 * Runnable that later delivers a clip, a time and a payload to an ObjectEventListener: kind 0
 * calls onPayloadDone, every other kind calls onPayload. All arguments are fixed at construction,
 * so one instance always makes the same call.
 */
package unnamed;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final ObjectEventListener listener;
    public final Clip media;
    public final long timeUs;
    public final Payload data;

    public TaskRunnable(ObjectEventListener eventListener, Clip clip, long time, Payload payload, int kind) {
        this.kind = kind;
        this.listener = eventListener;
        this.media = clip;
        this.timeUs = time;
        this.data = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Payload payload = this.data;
        long time = this.timeUs;
        Clip clip = this.media;
        ObjectEventListener eventListener = this.listener;
        switch (kind) {
            case 0: {
                eventListener.onPayloadDone(clip, time, payload);
                return;
            }
            default: 
        }
        eventListener.onPayload(clip, time, payload);
    }
}
