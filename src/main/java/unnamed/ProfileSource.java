/*
 * A tunnel snapshot read from :bg ("tunnelSnapshot") with the time it was taken
 * (elapsedRealtime).
 */
package unnamed;

import java.util.Map;

public final class ProfileSource {
    public final long timestamp;
    public final Map data;

    public ProfileSource(long timestamp, Map data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
