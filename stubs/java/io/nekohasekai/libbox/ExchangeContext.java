/*
 * Stands in for the gomobile binding's ExchangeContext: one DNS lookup that the core hands to the
 * platform. The platform answers with success (addresses, one a line) or errorCode (a DNS response
 * code), and may register what to run when the core cancels the lookup.
 */
package io.nekohasekai.libbox;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ExchangeContext {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile String answer;
    private volatile int rcode = -1;
    private Func onCancel;
    private boolean cancelled;

    ExchangeContext() {
    }

    public void success(String result) {
        answer = result == null ? "" : result;
        rcode = 0;
        done.countDown();
    }

    public void errorCode(int code) {
        rcode = code;
        done.countDown();
    }

    public void onCancel(Func callback) {
        boolean now;
        synchronized (this) {
            onCancel = callback;
            now = cancelled;
        }
        if (now && callback != null) {
            callback.invoke();
        }
    }

    /** Cancels the lookup, running the platform's cancel callback once. */
    void cancel() {
        Func f;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            f = onCancel;
        }
        if (f != null) {
            f.invoke();
        }
        done.countDown();
    }

    /** Waits for the answer; returns the addresses, or throws with the response code. */
    String await(long timeoutMs) throws InterruptedException {
        if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            cancel();
            throw new IllegalStateException("lookup timed out");
        }
        if (rcode != 0) {
            throw new IllegalStateException(rcode < 0 ? "lookup cancelled" : "lookup failed: rcode " + rcode);
        }
        return answer;
    }
}
