/*
 * Immutable description of a stream by id, a state code (1 prints as active, 2 as inactive) and an
 * optional in-progress transformation info. equals, hashCode and toString all go through the state
 * code. DEFAULT is id 0 in state 2, while the initial holder wraps an id-0 stream in state 1.
 * INVALID_IDS holds 0 and -1 for callers to test ids against.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The information about a camera stream: its id, whether it is active (1) or inactive (2), and
 * the transformation info still in progress.
 */
public final class StreamInfo {
    public static final StreamInfo DEFAULT = new StreamInfo(0, 2, null);

    public static final Set INVALID_IDS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(new Integer[]{0, -1})));

    public static final ValueHolder INITIAL_STATE;

    public final int id;
    public final int streamState;
    public final TransformationInfo inProgressTransformationInfo;
    /** Whether the stream's consumer prefers YUV frames over the default format. */
    public boolean prefersYuv;

    static {
        StreamInfo active = new StreamInfo(0, 1, null);
        // The holder starts from the active variant, unlike DEFAULT, which is inactive.
        INITIAL_STATE = new ValueHolder(active);
    }

    public StreamInfo(int id, int streamState, TransformationInfo inProgressTransformationInfo) {
        this.id = id;
        // State 0 is rejected as a null state; throw null after failNull guarantees construction
        // never finishes with it.
        if (streamState == 0) {
            Checks.failNull("Null streamState");
            throw null;
        }
        this.streamState = streamState;
        this.inProgressTransformationInfo = inProgressTransformationInfo;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof StreamInfo) {
                StreamInfo other = (StreamInfo) o;
                // States are compared through IntEnums.equal, and a null transformation info
                // matches only another null.
                if (id == other.id && IntEnums.equal(streamState, other.streamState)) {
                    TransformationInfo otherInfo = other.inProgressTransformationInfo;
                    TransformationInfo info = this.inProgressTransformationInfo;
                    if (info == null ? otherInfo == null : info.equals(otherInfo)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 0xf4243 is 1000003, so the id, then the state hash, then the info hash (0 when null) are
        // mixed with the same multiply-and-XOR steps, matching the fields equals compares.
        int h = ((id ^ 0xf4243) * 1000003 ^ IntEnums.hash(streamState)) * 1000003;
        TransformationInfo info = this.inProgressTransformationInfo;
        return (info == null ? 0 : info.hashCode()) ^ h;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("StreamInfo{id=").append(id).append(", streamState=");
        int state = this.streamState;
        // State 1 prints ACTIVE, 2 prints INACTIVE, and any other code prints null.
        return builder.append(state != 1 ? state != 2 ? "null" : "INACTIVE" : "ACTIVE")
                .append(", inProgressTransformationInfo=").append(inProgressTransformationInfo).append("}")
                .toString();
    }
}
