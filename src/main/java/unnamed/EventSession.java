/*
 * The UI end of one event pipe from :bg. read() runs on its own thread and reads frames until the
 * pipe ends: each frame is an int (length of what follows), a byte (name length), the name and the
 * payload. "!reply" frames answer BgClient's async calls; every other frame goes to callback with
 * its name and payload. When the pipe ends without the window having detached it (the service
 * process died), onClosed runs. channel is the read end; closing it ends read().
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

public final class EventSession {
    public final ParcelFileDescriptor channel;
    public final ReporterCallback callback;
    public final ReporterAction onClosed;
    /** Set when the window let go of this session on purpose. */
    public volatile boolean detached;

    public EventSession(ParcelFileDescriptor channel, ReporterCallback callback, ReporterAction onClosed) {
        this.channel = channel;
        this.callback = callback;
        this.onClosed = onClosed;
    }

    public final void read() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new ParcelFileDescriptor.AutoCloseInputStream(channel), 64 * 1024))) {
            while (!detached) {
                int total = in.readInt();
                int nameLength = in.readUnsignedByte();
                if (nameLength < 1 || total < 1 + nameLength) {
                    throw new java.io.IOException("bad frame");
                }
                byte[] name = new byte[nameLength];
                in.readFully(name);
                byte[] payload = new byte[total - 1 - nameLength];
                in.readFully(payload);
                String stream = new String(name, StandardCharsets.UTF_8);
                if ("!reply".equals(stream)) {
                    BgClient.deliverReply(payload);
                } else {
                    callback.invoke(stream, payload);
                }
            }
        } catch (EOFException e) {
            Log.d("BgClient", "event pipe ended");
        } catch (Throwable e) {
            if (!detached) {
                Log.w("BgClient", "event pipe failed: " + e.getClass().getSimpleName());
            }
        }
        if (!detached) {
            onClosed.run();
        }
    }
}
