/*
 * A single-argument callback whose action is chosen by kind, with target cast to whatever that
 * kind expects. The actions are: forwarding layout state, posting a scope task, storing an output
 * Uri, fanning rotation updates out to listeners, and finishing an encoder session's surface
 * release.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

public final class SwitchConsumer implements ValueConsumer {
    public final int kind;
    public final Object target;

    public SwitchConsumer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((WindowInfoReceiver) this.target).setWindowInfoListenerDisplayFeatures((WindowLayoutState) obj);
                return;
            case 1:
                ScopeRelay scopeRelay = (ScopeRelay) this.target;
                ScopedBase scopedBase = (ScopedBase) obj;
                scopeRelay.host.executor.post(new IndexedTask(3, scopeRelay, scopedBase));
                return;
            case 2:
                CaptureTarget captureTarget = (CaptureTarget) this.target;
                Uri uri = (Uri) obj;
                captureTarget.outputUri = uri;
                return;
            case 3:
                Map map = (Map) this.target;
                RotationUpdate update = (RotationUpdate) obj;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Each listener gets the offset relative to its own sensor, negated when
                    // mirrored. For example, degrees 90 and sensorDegrees 270 give delta -180, or
                    // 180 if mirrored, before normalization.
                    int delta = update.degrees - ((RotationInput) entry.getKey()).sensorDegrees;
                    int normalized = RotationMath.normalize(((RotationInput) entry.getKey()).mirrored ? -delta : delta);
                    RotationListener listener = (RotationListener) entry.getValue();
                    // A null listener fails here, before any task is posted.
                    listener.getClass();
                    Dispatch.post(new RotationNotifyTask(listener, normalized, -1, 1));
                }
                return;
            case 4:
                EncoderSession session = (EncoderSession) this.target;
                PluginHelpers.logDebug("VideoEncoderSession", "Surface can be closed: " + ((SurfaceResult) obj).surface);
                // The pending surface is dropped and the completer is fulfilled with releaseResult
                // before release runs.
                session.pendingSurface = null;
                session.releaseCompleter.set(session.releaseResult);
                session.release();
                return;
            default:
                ((ChannelScope) this.target).onLayoutState((WindowLayoutState) obj);
                return;
        }
    }
}
