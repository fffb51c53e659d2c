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
    public final Integer pointerCount;
    public final Object rawPointerProperties;
    public final Object rawPointerCoords;
    public final Integer metaState;
    public final Integer buttonState;
    public final float xPrecision;
    public final float yPrecision;
    public final Integer deviceId;
    public final Integer edgeFlags;
    public final Integer source;
    public final Integer flags;
    public final long motionEventId;

    public ViewTouch(Integer viewId, Number downTime, Number eventTime, Integer action, Integer pointerCount,
                     Object rawPointerProperties, Object rawPointerCoords, Integer metaState, Integer buttonState,
                     float xPrecision, float yPrecision, Integer deviceId, Integer edgeFlags, Integer source,
                     Integer flags, long motionEventId) {
        this.viewId = viewId;
        this.downTime = downTime;
        this.eventTime = eventTime;
        this.action = action;
        this.pointerCount = pointerCount;
        this.rawPointerProperties = rawPointerProperties;
        this.rawPointerCoords = rawPointerCoords;
        this.metaState = metaState;
        this.buttonState = buttonState;
        this.xPrecision = xPrecision;
        this.yPrecision = yPrecision;
        this.deviceId = deviceId;
        this.edgeFlags = edgeFlags;
        this.source = source;
        this.flags = flags;
        this.motionEventId = motionEventId;
    }
}
