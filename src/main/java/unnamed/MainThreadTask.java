/*
 * Answers a reply on the main thread with a tunnel snapshot (the Profile's map; null when it
 * could not be read).
 */
package unnamed;

import kotlin.Unit;

public final class MainThreadTask implements BoxTask {
    public final Profile profile;
    public final MethodReply reply;

    public MainThreadTask(Profile profile, VpnPlugin plugin, MethodReply reply, int kind) {
        this.profile = profile;
        this.reply = reply;
    }

    @Override
    public final Object startConnectionTest() {
        reply.success(profile != null ? profile.data : null);
        return Unit.INSTANCE;
    }
}
