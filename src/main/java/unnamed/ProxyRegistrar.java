/*
 * Shared state of the host side of the camera channels: the codec they use and the table that maps
 * the identifiers the Dart side knows to host objects. Replies use the channel envelope: a
 * one-element list for a result, or [error class, message, details] for a failure.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ProxyRegistrar {
    public final PayloadCodec codec;
    private final HashMap<Long, Object> instances = new HashMap<>();
    // Host-created identifiers start above the range the Dart side hands out.
    private long nextIdentifier = 65536;

    public ProxyRegistrar(PayloadCodec codec) {
        this.codec = codec;
    }

    public PayloadCodec getCodec() {
        return codec;
    }

    public synchronized void addDartCreatedInstance(Object instance, long identifier) {
        instances.put(identifier, instance);
    }

    public synchronized long addHostCreatedInstance(Object instance) {
        long identifier = nextIdentifier++;
        instances.put(identifier, instance);
        return identifier;
    }

    public synchronized Object getInstance(long identifier) {
        Object instance = instances.get(identifier);
        if (instance == null) {
            throw new IllegalStateException("No instance with identifier " + identifier);
        }
        return instance;
    }

    public static long identifierArg(List args, int index) {
        return ((Number) args.get(index)).longValue();
    }

    public static List wrapResult(Object result) {
        ArrayList list = new ArrayList(1);
        list.add(result);
        return list;
    }

    public static List wrapError(Throwable error) {
        Log.d("PigeonProxyApi", "channel call failed", error);
        return Arrays.asList(error.getClass().getSimpleName(), error.toString(),
                "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    }
}
