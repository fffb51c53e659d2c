/*
 * The platform resolver's answer to one lookup of the core (lookupHost): the addresses, one a
 * line, or the DNS response code go to the core's ExchangeContext, and the waiting lookup resumes.
 * A resolver that could not ask at all (a parse or system error) counts as a server failure.
 */
package unnamed;

import android.net.DnsResolver;

import io.nekohasekai.libbox.ExchangeContext;

import java.net.InetAddress;
import java.util.List;
import kotlin.Unit;

public final class DnsCallback implements DnsResolver.Callback<List<InetAddress>> {
    public final ExchangeContext context;
    public final kotlin.coroutines.Continuation continuation;

    /** kind: the form of lookup that asks; 1 is lookupHost's, the only one. */
    public DnsCallback(ExchangeContext context, kotlin.coroutines.Continuation continuation, int kind) {
        this.context = context;
        this.continuation = continuation;
    }

    @Override
    public void onAnswer(List<InetAddress> answer, int rcode) {
        if (rcode == 0) {
            StringBuilder text = new StringBuilder();
            for (InetAddress address : answer) {
                text.append(text.length() == 0 ? "" : "\n").append(address.getHostAddress());
            }
            context.success(text.toString());
        } else {
            context.errorCode(rcode);
        }
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        // DNS response code 2, SERVFAIL.
        context.errorCode(2);
        continuation.resumeWith(Unit.INSTANCE);
    }
}
