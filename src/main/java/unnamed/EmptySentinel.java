/*
 * Static helpers of the control channel's Bundles. providerUri names BgControlProvider. Payloads
 * travel as bytes under a key; one too large for a binder transaction is written to a file in the
 * app's cache directory instead, and the Bundle carries the file's path under the file key. The
 * reader may delete the file after reading it, and the writer's releasePayload deletes a request's
 * file once the call is over.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

public final class EmptySentinel {
    /** Payloads above this size go through a file; a binder transaction is limited to 1 MB. */
    public static final int INLINE_LIMIT = 256 * 1024;

    private static final AtomicLong fileIds = new AtomicLong(0L);

    /** The authority of BgControlProvider, as the manifest declares it. */
    public static String authority(Context context) {
        return context.getPackageName() + ".bgcontrol";
    }

    public static Uri providerUri(Context context) {
        return Uri.parse("content://" + authority(context));
    }

    /** The directory, shared by the app's processes, that holds large payloads in flight. */
    private static File payloadDir(Context context) {
        File dir = new File(context.getCacheDir(), "bg-payloads");
        dir.mkdirs();
        return dir;
    }

    /**
     * Stores bytes in the Bundle: inline under key when small, else in a new file whose path goes
     * under fileKey.
     */
    public static void putBytes(Context context, Bundle bundle, String key, String fileKey, byte[] bytes) {
        if (bytes.length <= INLINE_LIMIT) {
            bundle.putByteArray(key, bytes);
            return;
        }
        File file = new File(payloadDir(context), "p" + android.os.Process.myPid() + "-" + fileIds.incrementAndGet() + ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (java.io.IOException e) {
            file.delete();
            throw new IllegalStateException("cannot write payload: " + e.getMessage(), e);
        }
        bundle.putString(fileKey, file.getAbsolutePath());
    }

    /** Same as putBytes, under the name the UI side uses. */
    public static void putPayload(Context context, Bundle bundle, String key, String fileKey, byte[] bytes) {
        putBytes(context, bundle, key, fileKey, bytes);
    }

    /**
     * The bytes stored by putBytes, or null when the Bundle is null or holds neither key. With
     * delete set, a payload file is removed once read.
     */
    public static byte[] readBytes(Context context, Bundle bundle, String key, String fileKey, boolean delete) {
        if (bundle == null) {
            return null;
        }
        byte[] bytes = bundle.getByteArray(key);
        if (bytes != null) {
            return bytes;
        }
        String path = bundle.getString(fileKey);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read payload: " + e.getMessage(), e);
        } finally {
            if (delete) {
                file.delete();
            }
        }
    }

    /** Same as readBytes, under the name the UI side uses. */
    public static byte[] readPayload(Context context, Bundle bundle, String key, String fileKey, boolean delete) {
        return readBytes(context, bundle, key, fileKey, delete);
    }

    /** Deletes the request payload file ("af") that putPayload may have written; null is ignored. */
    public static void releasePayload(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String path = bundle.getString("af");
        if (path != null) {
            new File(path).delete();
        }
    }
}
