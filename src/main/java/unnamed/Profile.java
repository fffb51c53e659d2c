/*
 * The tunnel as :bg reports it ("tunnelSnapshot"): status, start time, bypass flag and the rest of
 * the snapshot map.
 */
package unnamed;

import java.util.Map;

public final class Profile {
    public final Map data;

    public Profile(Map data) {
        this.data = data;
    }
}
