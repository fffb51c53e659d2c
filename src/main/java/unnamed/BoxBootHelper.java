/*
 * Collects several unrelated helpers behind one final class. Each instance carries a type number
 * that picks its behaviour where a method switches on it, in handleCallback and toString. The
 * remaining interface methods answer with fixed values such as unknown states, -1 or null. The
 * static methods stand alone: most write one key of the private "boxvpn_boot" preferences, and
 * incrementStickyRestartCount keeps a restart counter in NativeCacheStore preferences.
 * findLibraryAbis and findNativeLibrary scan the installed APK files for native libraries, and
 * createOutputConfiguration builds a camera2 OutputConfiguration from optional settings gated by
 * API level.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BoxBootHelper implements SingletonFactory, CallHandler, CaptureResultView, ReleasableResource, BinaryMessageSink, TaggedSource {
    /**
     * Shared instances with types 0 and 1; neither type has its own branch in handleCallback or
     * toString, so both send no reply and print the default Object form.
     */
    public static final BoxBootHelper DEFAULT = new BoxBootHelper(0);
    public static final BoxBootHelper ALTERNATE = new BoxBootHelper(1);
    public final int type;

    /**
     * Creates a second instance with type 26 and attaches it as the handler of the channel binding
     * made on the given host. This instance itself gets type 27, so neither of the two matches the
     * branches for 6 or 21.
     */
    public BoxBootHelper(MessengerHost host) {
        this.type = 27;
        BoxBootHelper handler = new BoxBootHelper(this, 26);
        new ChannelBinding(host, "flutter/deferredcomponent", ChannelCodec.INSTANCE, 17).attach(handler);
        ChannelBinding.defaultInstance().getClass();
    }

    public BoxBootHelper(int type) {
        this.type = type;
    }

    public BoxBootHelper(Object object, int type) {
        this.type = type;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public final CaptureTags getTags() {
        return CaptureTags.EMPTY;
    }

    @Override
    public void onDataReceived(ByteBuffer buffer, ReplyCallback reply) {
        MessageDecoder.INSTANCE.getClass();
        MessageDecoder.decode(buffer);
    }

    @Override
    public void handleCallback(CallTable methodCall, MethodReply result) {
        // Only a type-6 instance answers, with a null reply; for any other type nothing is sent
        // through result.
        switch (this.type) {
            case 6 -> result.reply(null);
        }
    }

    private void ignoreCall(CallTable methodCall, MethodReply result) {
    }

    @Override
    public void setLabel(String label) {
    }

    /**
     * As a capture-result view this object reports no data: focus and exposure states are UNKNOWN,
     * the timestamp is -1, the state code is 1 and getCaptureResult returns null.
     */
    @Override
    public FocusMode getFocusMode() {
        return FocusMode.UNKNOWN;
    }

    @Override
    public FocusState getFocusState() {
        return FocusState.UNKNOWN;
    }

    @Override
    public void reset() {
    }

    @Override
    public ExposureState getExposureState() {
        return ExposureState.UNKNOWN;
    }

    @Override
    public long getTimestamp() {
        return -1L;
    }

    @Override
    public int getStateCode() {
        return 1;
    }

    @Override
    public void close() {
    }

    @Override
    public CaptureResult getCaptureResult() {
        return null;
    }

    @Override
    public String toString() {
        // Only type 21 falls through to the character description below; every other type returns
        // Object's default string.
        switch (this.type) {
            default: {
                return super.toString();
            }
            case 21: 
        }
        StringBuilder sb = new StringBuilder("CharMatcher.is('");
        char ref = '.';
        char[] out = new char[]{'\\', 'u', '\0', '\0', '\0', '\0'};
        int idx = 0;
        // writes the character as four hex digits after "\\u"
        while (idx < 4) {
            // ref & 15 takes the lowest four bits as one hex digit and the shift brings the next
            // four down; filling from index 5 backward puts the most significant digit first.
            out[5 - idx] = "0123456789ABCDEF".charAt(ref & 15);
            ref >>= 4;
            ++idx;
        }
        return sb.append(String.copyValueOf(out)).append("')").toString();
    }

    /**
     * Lazily creates the one shared VersionedStore, locking on this helper object. The field is
     * read once without the lock and again inside it, so callers that race past the first null
     * check still construct only one store. Later calls return the stored instance without
     * locking, and a null from StorageBackends.open makes requireNonNull throw.
     */
    public VersionedStore getVersionedInstance(Context context) {
        Objects.requireNonNull(context);
        VersionedStore current = VersionedStore.instance;
        if (current == null) {
            VersionedStore created;
            synchronized (this) {
                created = VersionedStore.instance;
                if (created == null) {
                    created = new VersionedStore(Objects.requireNonNull(StorageBackends.open(context)));
                    VersionedStore.instance = created;
                }
            }
            return created;
        }
        return current;
    }

    /**
     * These setters each write one key into the "boxvpn_boot" preferences (mode 0, private) with
     * apply(), which updates the in-memory values at once and writes to disk in the background.
     */
    public static void setAutoStartVpn(Context context, boolean enabled) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("auto_start_vpn", enabled).apply();
    }

    public static void setVpnDesired(Context context, boolean desired) {
        // Unlike the setters around it, this flag lives in the preferences returned by
        // NativeCacheStore, not in "boxvpn_boot".
        NativeCacheStore.instance.getPrefs(context).edit().putBoolean("vpn_desired", desired).apply();
    }

    public static boolean replaceTaildropTags(Context context, Collection offTags, Collection autosaveTags) {
        // The old autosave set is read before the edit below overwrites it; a missing key counts
        // as an empty set.
        Set<String> storedTags = context.getSharedPreferences("boxvpn_boot", 0).getStringSet("taildrop_autosave_off_tags", null);
        Set oldAutosaveTags = storedTags != null ? Lists.toSet(storedTags) : java.util.Collections.emptySet();

        // Example: stored {a, b} and new {a} returns true; stored {a} and new {a, b} returns
        // false, as does any call when nothing was stored before.
        Set newAutosaveTags = Lists.toSet(autosaveTags);

        // Both tag sets are replaced in one editor, so they are applied together.
        context.getSharedPreferences("boxvpn_boot", 0).edit().putStringSet("taildrop_commands_off_tags", Lists.toSet(offTags)).putStringSet("taildrop_autosave_off_tags", newAutosaveTags).apply();
        // true when a previously stored autosave tag is missing from the new set
        return !newAutosaveTags.containsAll(oldAutosaveTags);
    }

    public static void setBackgroundMode(Context context, String mode) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putString("background_mode", (String)mode).apply();
    }

    public static void setNotificationStop(Context context, boolean stop) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("notification_stop", stop).apply();
    }

    public static void setNotificationSend(Context context, boolean enable) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("notification_send", enable).apply();
    }

    public static void setMemoryLimit(Context context, String mode) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putString("memory_limit", (String)mode).apply();
    }

    public static void setCoreLogsVerbose(Context context, boolean verbose) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("core_logs_verbose", verbose).apply();
    }

    public static void setAllowBypass(Context context, boolean allow) {
        context.getSharedPreferences("boxvpn_boot", 0).edit().putBoolean("allow_bypass", allow).apply();
    }

    public static boolean hasTun(Context context) {
        context.getClass();
        // A missing key reads as true, so a tun is assumed present until false has been stored.
        return context.getSharedPreferences("boxvpn_boot", 0).getBoolean("has_tun", true);
    }

    /**
     * Returns the base APK path first and then every split APK path in its listed order; with no
     * splits the array holds only sourceDir.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String[] splitSourceDirs = ai.splitSourceDirs;
        if (splitSourceDirs != null && splitSourceDirs.length != 0) {
            String[] allPaths = new String[1 + splitSourceDirs.length];
            allPaths[0] = ai.sourceDir;
            System.arraycopy(splitSourceDirs, 0, allPaths, 1, splitSourceDirs.length);
            return allPaths;
        }
        return new String[]{ai.sourceDir};
    }

    public static int incrementStickyRestartCount(Context context) {
        long now = System.currentTimeMillis();
        NativeCacheStore nativeCacheStore = NativeCacheStore.instance;
        // A window start of 0 means no window has been recorded yet.
        long storedWindowStart = nativeCacheStore.getPrefs(context).getLong("sticky_restart_window_start", 0L);
        // restarts within five minutes of the window start are counted together
        boolean bl = storedWindowStart > 0L && now - storedWindowStart < 300000L;
        // Example: a stored start two minutes ago with count 3 gives 4 and keeps that start; a
        // start six minutes ago, or none, gives 1 and opens a new window at now.
        int newCount = bl ? 1 + nativeCacheStore.getPrefs(context).getInt("sticky_restart_count", 0) : 1;
        long windowStart = bl ? storedWindowStart : now;
        // Count and window start are written in one apply, so the next call reads them as a pair.
        nativeCacheStore.getPrefs(context).edit().putInt("sticky_restart_count", newCount).putLong("sticky_restart_window_start", windowStart).apply();
        return newCount;
    }

    public static void cancelNotification(String appId) {
        Context context = AppContextUtils.appContext();
        // Failures inside the try, including a null appId or a missing notification service, are
        // swallowed.
        try {
            Object object = context.getSystemService("notification");
            Objects.requireNonNull(object);
            NotificationManager nm = (NotificationManager) object;
            // The id is 1000 plus the low 15 bits of the hash, so it lies between 1000 and 33767;
            // it has to equal the id the notification was posted with for cancel to remove it.
            int notifId = 1000 + (appId.hashCode() & Short.MAX_VALUE);
            nm.cancel(notifId);
        }
        catch (Throwable ignored) {
        }
    }

    public static String[] findLibraryAbis(Context context, String libraryName) {
        // Builds the pattern lib, separator, captured directory, separator, libraryName, where the
        // captured part may not contain a separator, so only a direct subdirectory of lib matches.
        // For "lib/arm64-v8a/libfoo.so" and libfoo.so the group is arm64-v8a.
        String libPath = "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName;
        Pattern regex = Pattern.compile(libPath);
        HashSet<String> abis = new HashSet<>();
        for (String apk : BoxBootHelper.getApkPaths(context)) {
            ZipFile zip;
            try {
                // Mode 1 is ZipFile.OPEN_READ; an APK that cannot be opened is skipped.
                zip = new ZipFile(new File(apk), 1);
            }
            catch (IOException ignored) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                Matcher matcher = regex.matcher(entries.nextElement().getName());
                if (!matcher.matches()) continue;
                abis.add(matcher.group(1));
            }
            closeQuietly(zip);
        }
        // ABIs found in more than one APK appear once, and the array follows HashSet order, not
        // APK order.
        return abis.toArray(new String[abis.size()]);
    }

    public static ApkEntry findNativeLibrary(Context context, String[] abis, String libraryName, ProcessorNodeHandler logger) {
        // APKs are searched in getApkPaths order and, inside each, the ABIs in the order given, so
        // the first APK and ABI with a matching entry win.
        String[] apks = BoxBootHelper.getApkPaths(context);
        int apkLen = apks.length;
        int apkIdx = 0;
        while (apkIdx < apkLen) {
            ZipFile zip = null;
            String apk = apks[apkIdx];
            int tries = 0;
            // opening the APK is retried up to five times
            while (tries < 5) {
                try {
                    zip = new ZipFile(new File(apk), 1);
                    break;
                }
                catch (IOException ignored) {
                    ++tries;
                }
            }
            // An APK that failed to open on all five attempts is skipped.
            if (zip == null) {
                ++apkIdx;
                continue;
            }
            tries = 0;
            while (tries < 5) {
                int abi = 0;
                int abiLen = abis.length;
                while (abi < abiLen) {
                    String abiName = abis[abi];
                    String entryName = "lib" + File.separatorChar + abiName + File.separatorChar + libraryName;
                    logger.logFormatted("Looking for %s in APK %s...", new Object[]{entryName, apk});
                    ZipEntry entry = zip.getEntry(entryName);
                    if (entry != null) {
                        // The returned ApkEntry keeps the ZipFile open and the caller owns it;
                        // ZipFiles without a match are closed below.
                        ApkEntry result = new ApkEntry(1);
                        result.zipFile = zip;
                        result.entry = entry;
                        return result;
                    }
                    ++abi;
                }
                ++tries;
            }
            try {
                zip.close();
            }
            catch (IOException ex) {}
            ++apkIdx;
        }
        // null means no APK held the library under any of the given ABIs.
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored and an IOException from close is dropped; other exceptions
        // still propagate.
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    public static OutputConfig createOutputConfiguration(Surface surface, Integer format, OutputType type, MirrorMode mirrorMode, DynamicRangeProfile dynamicRange, StreamUseCase streamUseCase, List sensorPixelModes, Size size, boolean surfaceSharing, int surfaceGroupId, String physicalCameraId, int mask) {
        // bits of mask mark arguments that take their default value
        if ((mask & 2) != 0) {
            format = null;
        }
        // Bit 2 clears format, bit 4 forces SURFACE as output type, bit 0x200 turns sharing off
        // and bit 0x400 sets the group id to -1, meaning no group.
        OutputType finalType = (mask & 4) != 0 ? OutputType.SURFACE : type;
        boolean shareSurface = (mask & 0x200) != 0 ? false : surfaceSharing;
        if ((mask & 0x400) != 0) {
            surfaceGroupId = -1;
        }
        String tag = "CXCP";
        finalType.getClass();
        OutputConfiguration outputConfig;
        // Output types take one of three paths: IMAGE_READER on API 35 and later is built from
        // format and size, SURFACE wraps the given surface, and everything else becomes a deferred
        // configuration holding only a size and a target class. IMAGE_READER below API 35 reaches
        // the deferred path and ends at the unsupported-type report there.
        if (finalType == OutputType.IMAGE_READER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (format == null) {
                ReflectionHelper.throwIllegalState("Required value was null.");
                return null;
            }
            if (size == null) {
                ReflectionHelper.throwIllegalState("Required value was null.");
                return null;
            }
            outputConfig = OutputConfigCompat35.create(format, size);
        } else if (finalType == OutputType.SURFACE) {
            if (surface == null) {
                ReflectionHelper.throwIllegalState("non-null surface!");
                return null;
            }
            try {
                // A group id of -1 builds the configuration without a surface group; anything
                // thrown by the platform constructor is logged and gives null.
                outputConfig = surfaceGroupId != -1 ? new OutputConfiguration(surfaceGroupId, surface) : new OutputConfiguration(surface);
            }
            catch (Throwable e) {
                Log.w(tag, "Failed to create an OutputConfiguration for " + surface + "!", e);
                return null;
            }
        } else {
            // Deferred configurations need API 26 and a size; MEDIA_CODEC and MEDIA_RECORDER also
            // need API 35.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ReflectionHelper.throwIllegalState(RuntimeHelpers.concat(Build.VERSION.SDK_INT, "Deferred OutputConfigurations are not supported on API ", " (requires API 26)"));
                return null;
            }
            if (size == null) {
                ReflectionHelper.throwIllegalState("Size must defined when creating a deferred OutputConfiguration.");
                return null;
            }
            Class surfaceType;
            if (finalType == OutputType.SURFACE_TEXTURE) {
                surfaceType = SurfaceTexture.class;
            } else if (finalType == OutputType.SURFACE_HOLDER) {
                surfaceType = SurfaceHolder.class;
            } else if (finalType == OutputType.MEDIA_CODEC) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ReflectionHelper.throwIllegalState("OutputType.MEDIA_CODEC requires API 35 or higher.");
                    return null;
                }
                surfaceType = MediaCodec.class;
            } else if (finalType == OutputType.MEDIA_RECORDER) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ReflectionHelper.throwIllegalState("OutputType.MEDIA_RECORDER requires API 35 or higher.");
                    return null;
                }
                surfaceType = MediaRecorder.class;
            } else {
                ReflectionHelper.exception("Unsupported OutputType: ", finalType);
                return null;
            }
            outputConfig = OutputConfigCompat26.createDeferred(size, surfaceType);
        }
        // Sharing is applied only on API 26 and later; on older releases the flag is ignored
        // without a warning.
        if (shareSurface && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SurfaceSharingCompat.enableSharing(outputConfig);
        }
        // A physical camera id below API 28 throws IllegalStateException directly rather than
        // going through failIllegalState.
        if (physicalCameraId != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                throw new IllegalStateException(RuntimeHelpers.concat(Build.VERSION.SDK_INT, "physicalCameraId is not supported on API ", " (requires API 28)").toString());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                OutputConfigCompat28.setPhysicalCameraId(outputConfig, physicalCameraId);
            }
        }
        if (mirrorMode != null) {
            int mode = mirrorMode.value;
            // Mirror mode is set on API 33 and later; below that only a non-default mode (anything
            // but 0) is logged, and the configuration keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OutputConfigCompat33.setMirrorMode(outputConfig, mode);
            } else if (mode != 0) {
                Log.w(tag, RuntimeHelpers.builderOf(Build.VERSION.SDK_INT, "Cannot set mirrorMode to a non-default value on API ", ". This may result in unexpected behavior. Requested ").append(MirrorMode.describe(mode)).toString());
            }
        }
        if (dynamicRange != null) {
            long profile = dynamicRange.value;
            // The same rule holds for the dynamic range profile, whose default is 1: other
            // profiles below API 33 are logged and not applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OutputConfigCompat33.setDynamicRangeProfile(outputConfig, profile);
            } else if (profile != 1L) {
                Log.w(tag, RuntimeHelpers.builderOf(Build.VERSION.SDK_INT, "Cannot set dynamicRangeProfile to a non-default value on API ", ". This may result in unexpected behavior. Requested ").append(DynamicRangeProfile.describe(profile)).toString());
            }
        }
        // The stream use case is set only on API 33 and later and is dropped silently below.
        if (streamUseCase != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OutputConfigCompat33.setStreamUseCase(outputConfig, streamUseCase.code);
        }
        if (!sensorPixelModes.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Iterator iterator = sensorPixelModes.iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    Unchecked.fail();
                    return null;
                }
            } else {
                // Below API 31 the requested pixel modes are only logged.
                Log.w(tag, "Cannot add sensorPixelModeUsed value on API " + Build.VERSION.SDK_INT + ". This may result in unexpected behavior. Requested " + sensorPixelModes);
            }
        }
        // On API 28 and later OutputConfigCompat28.commit runs after every setting above, before
        // the configuration is wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            OutputConfigCompat28.commit(outputConfig);
        }
        return new OutputConfig(outputConfig);
    }
}
