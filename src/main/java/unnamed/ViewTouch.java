/*
 * One touch event for a platform view, as the UI sends it: view id, down and event times, action,
 * pointer count, pointer properties and coordinates, meta and button state, precision, device,
 * flags, source and motion-event id.
 */
package unnamed;

public final class ViewTouch {
    public final Integer viewId;
    public final Number downTime;
    public final Number eventTime;
    public final Integer action;
    public final Integer metaState;

    public ViewTouch(Integer viewId, Number downTime, Number eventTime, Integer action, Integer pointerCount,
                     Object rawPointerProperties, Object rawPointerCoords, Integer metaState, Integer buttonState,
                     float xPrecision, float yPrecision, Integer deviceId, Integer edgeFlags, Integer source,
                     Integer flags, long motionEventId) {
        this.viewId = viewId;
        this.downTime = downTime;
        this.eventTime = eventTime;
        this.action = action;
        this.metaState = metaState;
    }
}
