/*
 * One probe run: its id and the probe service (a separate core built from the probe config) that
 * the probe calls fetch and test through.
 */
package unnamed;

import io.nekohasekai.libbox.ProbeService;

public final class ProbeSession {
    public final ProbeService box;

    public ProbeSession(long runId, ProbeService box) {
        this.box = box;
    }
}
