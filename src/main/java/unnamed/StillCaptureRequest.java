/*
 * An immutable description of a capture: the capture configs, mode and flash type, plus the
 * listener that receives the result. It works as a value type, with equals and hashCode covering
 * all four fields.
 */
package unnamed;

import java.util.ArrayList;

public final class StillCaptureRequest {
    public final ArrayList captureConfigs;
    public final int captureMode;
    public final int flashType;
    public final Listener result;

    public StillCaptureRequest(ArrayList captureConfigs, int captureMode, int flashType, Listener result) {
        // A null listener is rejected here. captureConfigs is not checked, but equals and hashCode
        // call methods on it, so it must also be non-null.
        result.getClass();
        this.captureConfigs = captureConfigs;
        this.captureMode = captureMode;
        this.flashType = flashType;
        this.result = result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof StillCaptureRequest)) {
                return false;
            }
            StillCaptureRequest captureRequest2 = (StillCaptureRequest) obj;
            if (!this.captureConfigs.equals(captureRequest2.captureConfigs) || this.captureMode != captureRequest2.captureMode || this.flashType != captureRequest2.flashType || !PluginHelpers.equalsNullable(this.result, captureRequest2.result)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The config list's hash is folded together with captureMode and flashType, multiplier 31,
        // and the listener's hash is added last.
        int hash = Formats.hashInt(this.flashType, Formats.hashInt(this.captureMode, this.captureConfigs.hashCode() * 31, 31), 31);
        Listener listener = this.result;
        return hash + listener.hashCode();
    }

    @Override
    public final String toString() {
        // The printed label is "CaptureRequest", not the class name.
        return "CaptureRequest(captureConfigs=" + this.captureConfigs + ", captureMode=" + this.captureMode + ", flashType=" + this.flashType + ", result=" + this.result + ")";
    }
}
