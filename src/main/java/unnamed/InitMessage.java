/*
 * A main-thread start-up step of the UI process, identified by kind: it marks MainActivity's
 * initMarker with its kind, so later steps can tell that this one ran.
 */
package unnamed;

import com.zallabex.lxbox.MainActivity;
import kotlin.Unit;

public final class InitMessage implements BoxTask {
    public final int kind;

    public InitMessage(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object startConnectionTest() {
        MainActivity.initMarker = kind;
        return Unit.INSTANCE;
    }
}
