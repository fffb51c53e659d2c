/*
 * A one-argument callback chosen by kind. Kind 1 saves the notice of a "setNotice" call (listener
 * is the call) into the background-update state it is given: the "servers" argument and the
 * "ruleSets" flag, which takeNotice later reads back. Other kinds deliver the value they get, a
 * result or a failure, to the ResultListener held in listener.
 */
package unnamed;

import java.util.Properties;
import kotlin.Unit;

public final class ServiceCall implements Function1 {
    public final Object listener;
    public final int kind;

    public ServiceCall(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 1: {
                CallTable call = (CallTable) listener;
                Properties state = (Properties) arg;
                Object servers = call.argument("servers");
                if (servers != null) {
                    state.setProperty("notice_servers", String.valueOf(servers));
                } else {
                    state.remove("notice_servers");
                }
                Object ruleSets = call.argument("ruleSets");
                state.setProperty("notice_rule_sets", String.valueOf(Boolean.TRUE.equals(ruleSets)));
                return Unit.INSTANCE;
            }
            default:
                BgClient.deliverResult((ResultListener) listener, arg);
                return Unit.INSTANCE;
        }
    }
}
