/*
 * Collects unrelated static helpers: coroutine job and exception handling, camera-capture file
 * moves, length-prefixed byte-buffer framing, lenient map and parcel readers, a one-shot pprof
 * profile fetch, Handler creation and byte escaping. Most methods stand alone; the links are
 * writeToFile calling moveFileOverwrite, getParameterValue passing list types to readTypedValue,
 * and both of those calling loadParcelableClass. createTempCaptureFile and writeToFile are used as
 * a pair: the first picks a scratch path, and the second moves that file onto the holder's
 * destination and then deletes the scratch path in every case. The only mutable shared field is
 * the volatile instance.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import androidx.camera.camera2.compat.quirk.StillCaptureFlashStopRepeatingQuirk;

import com.zallabex.lxbox.vpn.BoxVpnService;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.PProfServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Abstract only because setEnabled has no body here; every other member is static and needs no
 * instance.
 */
public abstract class SharedUtils {
    /**
     * Volatile, so a value written on one thread is visible to readers on other threads without
     * extra locking.
     */
    public static volatile SharedState instance;
    public static final NamedConstant REMOVED_TASK = new NamedConstant("REMOVED_TASK", 3);
    public static final NamedConstant CLOSED_EMPTY = new NamedConstant("CLOSED_EMPTY", 3);
    /**
     * fetchPProfProfile tries these six consecutive ports in order. Its loop bound of 6 and its
     * error message's indexes 0 and 5 assume exactly this length.
     */
    public static final int[] PPROF_PORTS = {6060, 6061, 6062, 6063, 6064, 6065};
    public static final NamedConstant NONE = new NamedConstant("NONE", 3);
    public static final NamedConstant PENDING = new NamedConstant("PENDING", 3);

    /**
     * Returns quietly when the context holds no job or the job is still active. It throws only
     * when a job is present and no longer active, and then it throws that job's own cancellation
     * exception.
     */
    public static final void ensureJobActive(CoroutineContext coroutineContext) {
        Element element = (Element) coroutineContext.get(DebugFlags.JOB_KEY);
        if (element == null || element.isActive()) {
            return;
        }
        throw element.getCancellationException();
    }

    /**
     * Unwraps a WrappedException to its cause first, so handlers and the fallback see the
     * underlying failure.
     */
    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable th) {
        if (th instanceof WrappedException) {
            th = ((WrappedException) th).cause;
        }
        try {
            // A handler found in the context takes the exception and ends the method. With no
            // handler, control falls through to the global fallback below.
            CoroutineExceptionHandler serviceFactory = (CoroutineExceptionHandler) coroutineContext.get(DebugFlags.EXCEPTION_HANDLER_KEY);
            if (serviceFactory != null) {
                serviceFactory.handle(th);
                return;
            }
        } catch (Throwable th2) {
            // A handler that rethrows the same exception leaves it unchanged. Any other throwable
            // from the handler becomes the cause of a new RuntimeException, and the original is
            // attached to it as suppressed, so neither is lost.
            if (th != th2) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
                PlatformUtils.addSuppressed(runtimeException, th);
                th = runtimeException;
            }
        }
        // Reached when there is no handler or the handler itself threw; in the second case th may
        // now be the wrapping exception.
        CapabilityUtil.handleUncaught(coroutineContext, th);
    }

    /**
     * ElementImpl elements take the node directly through their internal path. Any other element
     * gets the node wrapped as a one-argument function reference, with its isOnCancelling flag
     * deciding whether it fires on cancellation or only on completion.
     */
    public static final CompletionHandle attachCompletionHandler(Element element, boolean invokeImmediately, CompletionNode completionNode) {
        if (element instanceof ElementImpl) {
            return ((ElementImpl) element).invokeOnCompletionInternal(invokeImmediately, completionNode);
        }
        return element.invokeOnCompletion(completionNode.isOnCancelling(), invokeImmediately,
                new FunctionReferenceAdapter(1, completionNode, CompletionNode.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, 1));
    }

    /**
     * Replaces destination with source by rename and returns a file Uri for the new location. A
     * failed rename throws code 1; in that case the old destination may already have been deleted.
     */
    public static Uri moveFileOverwrite(File source, File destination) throws FileOperationException {
        // The result of delete is ignored; a rename that still fails is caught by the check below.
        if (destination.exists()) {
            destination.delete();
        }
        if (source.renameTo(destination)) {
            return Uri.fromFile(destination);
        }
        throw new FileOperationException(1, "Failed to overwrite the file: " + destination.getAbsolutePath(), null);
    }

    /**
     * Consumes each input: every put advances that buffer's position to its limit. For example,
     * buffers with 3 and 5 bytes remaining give an 8-byte result.
     */
    public static ByteBuffer concatBuffers(ByteBuffer... byteBufferArr) {
        int totalSize = 0;
        for (ByteBuffer byteBuffer : byteBufferArr) {
            totalSize += byteBuffer.remaining();
        }
        // Sized exactly to the summed remaining bytes, so the puts fill it. The flip that follows
        // resets position to 0 and limit to the total for the reader.
        ByteBuffer allocate = ByteBuffer.allocate(totalSize);
        for (ByteBuffer byteBuffer2 : byteBufferArr) {
            allocate.put(byteBuffer2);
        }
        ((Buffer) allocate).flip();
        return allocate;
    }

    /**
     * For example, 2 becomes "OperatingMode(mode=2)"; any int is accepted.
     */
    public static String operatingModeToString(int i) {
        return "OperatingMode(mode=" + i + ")";
    }

    /**
     * Starts a temporary pprof server on the first port that will bind, runs the request against
     * that port, and always closes the server afterwards. Whatever the request returns is cast to
     * byte[].
     */
    public static byte[] fetchPProfProfile(int value, String endpoint) {
        PProfRequest pProfRequest = new PProfRequest(endpoint, value);
        PProfServer pProfServer = null;
        Throwable th = null;
        int index = 0;
        int[] ports;
        int port;
        // Try each port in turn until a pprof server starts.
        while (true) {
            ports = PPROF_PORTS;
            // Index reaching 6 means every port failed. The server then stays null, and the check
            // below throws.
            if (index >= 6) {
                port = -1;
                break;
            }
            port = ports[index];
            try {
                PProfServer candidate = Libbox.newPProfServer(port);
                // The server is kept only after start succeeds. A failure records the throwable,
                // logs it and moves on to the next port; if all ports fail, the last failure
                // becomes the cause of the exception below.
                candidate.start();
                pProfServer = candidate;
            } catch (Throwable th2) {
                th = th2;
                Log.d("PProfClient", "pprof start on :" + port + " failed: " + th.getMessage());
                index++;
                continue;
            }
            break;
        }
        if (pProfServer == null) {
            throw new IllegalStateException(StringHelpers.concatWithInts("pprof server: no free port in ", ports[0], "..", ports[5]), th);
        }
        try {
            // The finally block closes the server even when the request throws. A failure in close
            // is only logged, so it never hides the request's result or exception.
            return (byte[]) pProfRequest.invoke(port);
        } finally {
            try {
                pProfServer.close();
            } catch (Throwable th3) {
                Log.w("PProfClient", "pprof close failed", th3);
            }
        }
    }

    /**
     * Subclasses decide what enabling means; onEnabledChanged below is an optional no-op hook.
     */
    public abstract void setEnabled(boolean enabled);

    public void onEnabledChanged(boolean enabled) {
    }

    /**
     * Maps "send", "stop" and "restart" to their own flags in the "boxvpn_boot" preferences, each
     * defaulting to true when unset. Any other action string, including an empty one, counts as
     * enabled.
     */
    public static boolean isNotificationEnabled(BoxVpnService boxVpnService, String str) {
        char which;
        // The hash picks a candidate case and equals confirms it; a hash match with different text
        // still falls to the default.
        switch (str.hashCode()) {
            case 3526536:
                if (str.equals("send")) {
                    which = 1;
                    break;
                }
                which = 65535;
                break;
            case 3540994:
                if (str.equals("stop")) {
                    which = 2;
                    break;
                }
                which = 65535;
                break;
            case 1097506319:
                if (str.equals("restart")) {
                    which = 3;
                    break;
                }
                which = 65535;
                break;
            default:
                which = 65535;
                break;
        }
        if (which == 1) {
            return boxVpnService.getSharedPreferences("boxvpn_boot", android.content.Context.MODE_PRIVATE).getBoolean("notification_send", true);
        }
        if (which == 2) {
            return boxVpnService.getSharedPreferences("boxvpn_boot", android.content.Context.MODE_PRIVATE).getBoolean("notification_stop", true);
        }
        if (which == 3) {
            return boxVpnService.getSharedPreferences("boxvpn_boot", android.content.Context.MODE_PRIVATE).getBoolean("notification_restart", true);
        }
        return true;
    }

    /**
     * Binds the four FallbackStrategy channels, each to a FallbackListener whose index 0 to 3
     * selects the operation. With a null liveDataRef, every channel still gets a handler object,
     * but its listener is null and its codec is a fresh StandardPayloadCodec(0).
     */
    public static void setUpFallbackStrategy(BinaryLink binaryMessenger, LiveDataRef liveDataRef) {
        PayloadCodec codec = liveDataRef != null ? liveDataRef.registrar.getCodec() : new StandardPayloadCodec(0);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.FallbackStrategy.higherQualityOrLowerThan", codec, null).setMessageHandler(liveDataRef != null ? new FallbackListener(liveDataRef, 0) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.FallbackStrategy.higherQualityThan", codec, null).setMessageHandler(liveDataRef != null ? new FallbackListener(liveDataRef, 1) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.FallbackStrategy.lowerQualityOrHigherThan", codec, null).setMessageHandler(liveDataRef != null ? new FallbackListener(liveDataRef, 2) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.FallbackStrategy.lowerQualityThan", codec, null).setMessageHandler(liveDataRef != null ? new FallbackListener(liveDataRef, 3) : null);
    }

    /**
     * Same pattern as setUpFallbackStrategy: the four ResolutionStrategy channels get
     * ResolutionListener indexes 0 to 3 in the order the channels are listed.
     */
    public static void setUpResolutionStrategy(BinaryLink binaryMessenger, LiveDataRef liveDataRef) {
        PayloadCodec codec = liveDataRef != null ? liveDataRef.registrar.getCodec() : new StandardPayloadCodec(0);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.pigeon_defaultConstructor", codec, null).setMessageHandler(liveDataRef != null ? new ResolutionListener(liveDataRef, 0) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.highestAvailableStrategy", codec, null).setMessageHandler(liveDataRef != null ? new ResolutionListener(liveDataRef, 1) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.getBoundSize", codec, null).setMessageHandler(liveDataRef != null ? new ResolutionListener(liveDataRef, 2) : null);
        new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.getFallbackRule", codec, null).setMessageHandler(liveDataRef != null ? new ResolutionListener(liveDataRef, 3) : null);
    }

    /**
     * True for NaN, zero and both infinities. Any finite non-zero ratio is valid, including
     * negative ones.
     */
    public static final boolean isInvalidRational(Rational rational) {
        return PluginHelpers.equalsNullable(rational, Rational.NaN) || PluginHelpers.equalsNullable(rational, Rational.ZERO) || PluginHelpers.equalsNullable(rational, Rational.NEGATIVE_INFINITY) || PluginHelpers.equalsNullable(rational, Rational.POSITIVE_INFINITY);
    }

    /**
     * Builds a copy of the spec sized to size. The value from CropCalculator.compute, clamped into
     * range, goes into the third constructor slot; every other field is copied from the input,
     * except width and height, which come from size.
     */
    public static final ResolutionSpec clampResolution(ResolutionSpec resolutionSpec, Size size, Range range) {
        int bitrate = resolutionSpec.bitrate;
        int bitDepth = resolutionSpec.bitDepth;
        int frameRate = resolutionSpec.frameRate;
        // The clamp keeps the computed value inside range. With a range of 1000 to 5000, a
        // computed 8000 becomes 5000 and 3000 passes through unchanged.
        Object clamp = range.clamp(CropCalculator.compute(bitrate, bitDepth, bitDepth, frameRate, frameRate, size.getWidth(), resolutionSpec.width, size.getHeight(), resolutionSpec.height));
        return new ResolutionSpec(resolutionSpec.format, resolutionSpec.mimeType, ((Number) clamp).intValue(), resolutionSpec.frameRate, size.getWidth(), size.getHeight(), resolutionSpec.profile, resolutionSpec.bitDepth, resolutionSpec.chromaSubsampling, resolutionSpec.hdrFormat);
    }

    /**
     * Returns true only when the stop-repeating quirk is registered and both conditions hold
     * across the list. The matching error type and the flash AE mode may come from different
     * sessions.
     */
    public static final boolean shouldStopRepeatingForFlash(ArrayList arrayList) {
        if ((StillCaptureFlashStopRepeatingQuirk) QuirkRegistry.getQuirks().get(StillCaptureFlashStopRepeatingQuirk.class) != null) {
            boolean hasMatchingError = false;
            boolean hasFlashAeMode = false;
            for (Session session : (ArrayList<Session>) arrayList) {
                SessionError sessionError = session.error;
                if (sessionError != null && sessionError.type == 2) {
                    hasMatchingError = true;
                }
                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
                Integer aeMode = (Integer) session.options.get(key);
                // AE modes 2 and 3 are Camera2's CONTROL_AE_MODE_ON_AUTO_FLASH and
                // CONTROL_AE_MODE_ON_ALWAYS_FLASH; a session with no AE mode set counts as
                // non-flash.
                if ((aeMode != null && aeMode.intValue() == 2) || (aeMode != null && aeMode.intValue() == 3)) {
                    hasFlashAeMode = true;
                }
            }
            if (hasMatchingError && hasFlashAeMode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substitutes the sentinel for null, so the wrapper never holds a raw null and callers can
     * tell "value was null" apart from "no value".
     */
    public static final ValueWrapper wrapNullable(Object obj) {
        if (obj == null) {
            obj = CapabilityUtil.NULL_SENTINEL;
        }
        return new ValueWrapper(obj);
    }

    /**
     * Builds a new Listener that already holds obj, so the first reader sees a value without
     * waiting for a later setValue.
     */
    public static final Listener wrapValue(Object obj) {
        Listener listener = new Listener();
        listener.setValue(obj);
        return listener;
    }

    /**
     * A missing key and a non-String value are treated alike and both give "". Callers therefore
     * cannot tell an absent key from an empty string.
     */
    public static final String getString(String key, Map map) {
        Object obj = map.get(key);
        String str2 = obj instanceof String ? (String) obj : null;
        return str2 == null ? "" : str2;
    }

    /**
     * Accepts any Number and truncates through intValue, so 2.7 gives 2 and a Long above
     * Integer.MAX_VALUE wraps. Missing or non-numeric values give 0.
     */
    public static final int getInt(String key, Map map) {
        Object obj = map.get(key);
        Number number = obj instanceof Number ? (Number) obj : null;
        if (number != null) {
            return number.intValue();
        }
        return 0;
    }

    /**
     * Only a real Boolean counts; the string "true" or the number 1 gives false.
     */
    public static final boolean getBoolean(String key, Map map) {
        Object obj = map.get(key);
        Boolean bool = obj instanceof Boolean ? (Boolean) obj : null;
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }

    /**
     * A missing or non-List value gives the shared empty list. A real list is filtered into a new
     * ArrayList of its String elements only, so ["a", 1, null, "b"] gives ["a", "b"].
     */
    public static final List getStringList(String key, Map map) {
        Object obj = map.get(key);
        List list = obj instanceof List ? (List) obj : null;
        if (list == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj2 : list) {
            String str2 = obj2 instanceof String ? (String) obj2 : null;
            if (str2 != null) {
                arrayList.add(str2);
            }
        }
        return arrayList;
    }

    /**
     * Frames the payload as a 4-byte big-endian total length, then the first 4 UTF-8 bytes of str
     * as a tag, then the payload. A 100-byte payload gives a 108-byte buffer whose length field
     * reads 108.
     */
    public static ByteBuffer prependHeader(String str, ByteBuffer byteBuffer) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.remaining() + 8);
        allocate.putInt(byteBuffer.remaining() + 8);
        // str must encode to at least 4 UTF-8 bytes, or this put throws IndexOutOfBoundsException.
        // Extra bytes beyond the fourth are dropped.
        allocate.put(bytes, 0, 4);
        allocate.put(byteBuffer);
        ((Buffer) allocate).flip();
        return allocate;
    }

    /**
     * Multi-part form of prependHeader: the same 8-byte header, followed by every buffer in list
     * order. Each source buffer is consumed, and the result is flipped for reading.
     */
    public static ByteBuffer buildMessage(String str, List list) {
        // Starts at 8 for the length field and tag, so parts of 10 and 20 bytes give a total and
        // length field of 38.
        int i = 8;
        for (int i2 = 0; i2 < list.size(); i2++) {
            i += ((ByteBuffer) list.get(i2)).remaining();
        }
        ByteBuffer allocate = ByteBuffer.allocate(i);
        allocate.putInt(i);
        allocate.put(str.getBytes(StandardCharsets.UTF_8), 0, 4);
        for (int i3 = 0; i3 < list.size(); i3++) {
            allocate.put((ByteBuffer) list.get(i3));
        }
        ((Buffer) allocate).flip();
        return allocate;
    }

    /**
     * Blocks until the future completes and ignores interrupts while waiting. The thread's
     * interrupt flag is set again before returning or throwing, so the caller still sees that an
     * interrupt happened.
     */
    public static Object getUninterruptibly(Future future) {
        try {
            boolean interrupted = false;
            while (true) {
                Object result;
                try {
                    result = future.get();
                } catch (InterruptedException unused) {
                    // The interrupt is remembered rather than acted on, and get is retried until
                    // it returns or fails some other way.
                    interrupted = true;
                    continue;
                } catch (Throwable th) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return result;
            }
        } catch (Throwable th) {
            // Rethrows any failure, such as ExecutionException or CancellationException, unchanged
            // through sneakyThrow, so checked exceptions escape without being declared or wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Resolves a class by name and accepts it only if it implements Parcelable. Both failures
     * throw a TypeException that names the class. Class.forName also initializes the class it
     * loads.
     */
    public static final Class loadParcelableClass(String str) throws TypeException {
        Class cls;
        try {
            cls = Class.forName(str);
        } catch (ClassNotFoundException unused) {
            throw new TypeException(StringHelpers.concatStrings("Class '", str, "' could not be found."));
        }
        if (!Parcelable.class.isAssignableFrom(cls)) {
            throw new TypeException(StringHelpers.concatStrings("Class '", str, "' is not a Parcelable."));
        }
        return cls;
    }

    /**
     * With no destination, creates a real temp file in the default temp directory. With a
     * destination, only builds a path in the destination's directory, with no file created, so
     * both are on the same file system when writeToFile renames.
     */
    public static File createTempCaptureFile(OutputFileHolder outputFileHolder) throws FileOperationException {
        try {
            File file = (File) outputFileHolder.file;
            if (file == null) {
                return File.createTempFile("CameraX", ".tmp");
            }
            String parent = file.getParent();
            StringBuilder sb = new StringBuilder("CameraX");
            sb.append(UUID.randomUUID().toString());
            String name = file.getName();
            // Keeps the last extension including its dot: "/x/photo.jpg" gives
            // "/x/CameraX<uuid>.jpg", and a name without a dot gives "CameraX<uuid>" with no
            // extension.
            int lastIndexOf = name.lastIndexOf(46);
            if (lastIndexOf >= 0) {
                name = name.substring(lastIndexOf);
            } else {
                name = "";
            }
            sb.append(name);
            return new File(parent, sb.toString());
        } catch (IOException e) {
            throw new FileOperationException(1, "Failed to create temp file.", e);
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it advances past the first element and calls
     * ElementHandler.handle(); the element itself is not passed along.
     */
    public static void processFirstElement(List list) {
        Iterator iterator = list.iterator();
        if (!iterator.hasNext()) {
            return;
        }
        iterator.next();
        ElementHandler.handle();
    }

    /**
     * Moves the captured file onto the holder's destination when there is one. A failed move
     * propagates as FileOperationException.
     */
    public static void writeToFile(File file, OutputFileHolder outputFileHolder) throws FileOperationException {
        try {
            File destination = (File) outputFileHolder.file;
            if (destination != null) {
                moveFileOverwrite(file, destination);
            }
        } finally {
            // Runs in every case: after a successful rename the source path no longer exists, and
            // after a failure or with no destination it removes the leftover temp file.
            file.delete();
        }
    }

    /**
     * Returns a Handler whose messages are asynchronous, meaning sync barriers do not hold them
     * back. API 28 and above use the public factory; older versions reach the three-argument
     * constructor by reflection.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return HandlerFactory.createAsync(looper);
        }
        try {
            // The trailing Boolean.TRUE is the async flag; the null callback means messages go to
            // handleMessage.
            return (Handler) Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{looper, null, Boolean.TRUE});
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            // If the constructor cannot be reached, this falls back to an ordinary synchronous
            // Handler on the same looper.
            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
            return new Handler(looper);
        } catch (InvocationTargetException e2) {
            Throwable cause = e2.getCause();
            if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            if (cause instanceof Error) {
                throw ((Error) cause);
            }
            CompletionPrefixChecker.rethrow(cause);
            return null;
        }
    }

    /**
     * Rejects a non-positive frame size, then uses integer division that drops partial frames:
     * 4098 bytes at 4 bytes per frame give 1024 frames.
     */
    public static long bytesToFrames(int i, long j) {
        ArgumentChecks.checkArgument("bytesPerFrame must be greater than 0.", ((long) i) > 0);
        return j / i;
    }

    /**
     * Rejects a non-positive rate. Multiplying before dividing keeps precision: 48000 samples at
     * 48000 Hz give 1000000000 ns, and 1 sample gives 20833 ns. The product overflows a long once
     * j exceeds about 9.2 billion samples.
     */
    public static long samplesToNanos(int i, long j) {
        ArgumentChecks.checkArgument("sampleRate must be greater than 0.", ((long) i) > 0);
        return (j * 1000000000L) / i;
    }

    /**
     * Reads one named parameter according to its schema type. Optional, non-nullable scalars
     * default to 0, 0L, 0f, 0.0, false or an empty byte array. Required or nullable parameters
     * keep null so the check below can act on it.
     */
    public static final Object getParameterValue(ParcelReader parcelReader, ParameterInfo parameterInfo) throws FunctionNotFoundError, TypeException {
        boolean required = parameterInfo.required;
        DataType dataType = parameterInfo.dataType;
        boolean nullable = dataType.nullable;
        String name = parameterInfo.name;
        try {
            Object value;
            if (dataType instanceof IntegerSchema) {
                // The default applies only when the parameter is both optional and non-nullable;
                // otherwise null is passed through unchanged.
                if (!required && !nullable) {
                    Integer i = parcelReader.getInt(name);
                    value = i != null ? i.intValue() : 0;
                } else {
                    value = parcelReader.getInt(name);
                }
            } else if (dataType instanceof LongSchema) {
                if (!required && !nullable) {
                    Long l = parcelReader.getLong(name);
                    value = l != null ? l.longValue() : 0L;
                } else {
                    value = parcelReader.getLong(name);
                }
            } else if (dataType instanceof FloatSchema) {
                if (!required && !nullable) {
                    Float f = parcelReader.getFloat(name);
                    value = f != null ? f.floatValue() : 0.0f;
                } else {
                    value = parcelReader.getFloat(name);
                }
            } else if (dataType instanceof DoubleSchema) {
                if (!required && !nullable) {
                    Double d = parcelReader.getDouble(name);
                    value = d != null ? d.doubleValue() : 0.0;
                } else {
                    value = parcelReader.getDouble(name);
                }
            } else if (dataType instanceof BooleanSchema) {
                if (!required && !nullable) {
                    Boolean bool = parcelReader.getBoolean(name);
                    value = bool != null ? bool.booleanValue() : false;
                } else {
                    value = parcelReader.getBoolean(name);
                }
            } else if (dataType instanceof BytesSchema) {
                if (!required && !nullable) {
                    value = parcelReader.getBytes(name);
                    if (value == null) {
                        value = new byte[0];
                    }
                } else {
                    value = parcelReader.getBytes(name);
                }
            } else if (dataType instanceof StringSchema) {
                // Strings get no default, so an optional non-nullable string can still be null
                // here.
                value = parcelReader.getString(name);
            } else if (dataType instanceof ParcelableSchema) {
                value = parcelReader.getParcelable(loadParcelableClass(((ParcelableSchema) dataType).typeName), name);
            } else if (dataType instanceof ObjectSchema) {
                // Nested objects are read through a child reader. A missing child gives null, and
                // a schema without a typeName throws IllegalStateException, which the catch below
                // does not intercept.
                ParcelReader childParcelReader = parcelReader.getChildParcelReader(name);
                if (childParcelReader != null) {
                    String typeName = ((ObjectSchema) dataType).typeName;
                    if (typeName == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    value = childParcelReader.getObject(Keys.of(typeName));
                } else {
                    value = null;
                }
            } else if (dataType instanceof ArraySchema) {
                // Arrays and lists delegate to readTypedValue, which applies the same required and
                // nullable rules to the items.
                value = readTypedValue(parcelReader, name, (ArraySchema) dataType, nullable, required);
            } else {
                if (!(dataType instanceof ObjectReferenceSchema)) {
                    throw new IllegalStateException("Unknown DataTypeMetadata: " + String.valueOf(dataType.getClass()));
                }
                ParcelReader childParcelReader = parcelReader.getChildParcelReader(name);
                if (childParcelReader != null) {
                    String typeName = ((ObjectReferenceSchema) dataType).typeName;
                    if (typeName == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    value = childParcelReader.getObject(Keys.of(typeName));
                } else {
                    value = null;
                }
            }
            // Only a required, non-nullable parameter may not be null. The
            // IllegalArgumentException thrown here is caught just below.
            if (value == null && required && !nullable) {
                String message = "Parameter " + name + " is required";
                throw new IllegalArgumentException(message);
            }
            return value;
        } catch (IllegalArgumentException unused) {
            throw new FunctionNotFoundError("Parameter " + name + " should be the type of " + dataType, 3);
        }
    }

    /**
     * Reads a list-typed parameter by item type. Primitive arrays default to an empty array, and
     * other lists to the empty list, only when the parameter is optional and non-nullable.
     * Required or nullable parameters may return null.
     */
    public static final Object readTypedValue(ParcelReader parcelReader, String str, ArraySchema arraySchema, boolean nullable, boolean required) throws TypeException {
        // The listener, when present, is told about the long, double and boolean reads, which go
        // through the generic getArray. The int and float reads use dedicated getters and never
        // notify it.
        ReadListener readListener = parcelReader.listener;
        DataType dataType = arraySchema.itemType;
        if (dataType instanceof IntegerSchema) {
            if (!required && !nullable) {
                int[] intArray = parcelReader.getIntArray(str);
                return intArray == null ? new int[0] : intArray;
            }
            return parcelReader.getIntArray(str);
        }
        if (dataType instanceof LongSchema) {
            Class<Long> cls = long.class;
            Class arrayClass = long[].class;
            if (!required && !nullable) {
                long[] array = (long[]) parcelReader.getArray(arrayClass, str);
                if (readListener != null) {
                    readListener.onRead(str, cls, true, array);
                }
                return array == null ? new long[0] : array;
            }
            long[] array2 = (long[]) parcelReader.getArray(arrayClass, str);
            if (readListener != null) {
                readListener.onRead(str, cls, true, array2);
            }
            return array2;
        }
        if (dataType instanceof FloatSchema) {
            if (!required && !nullable) {
                float[] floatArray = parcelReader.getFloatArray(str);
                return floatArray == null ? new float[0] : floatArray;
            }
            return parcelReader.getFloatArray(str);
        }
        if (dataType instanceof DoubleSchema) {
            Class<Double> cls2 = double.class;
            Class arrayClass2 = double[].class;
            if (!required && !nullable) {
                double[] array3 = (double[]) parcelReader.getArray(arrayClass2, str);
                if (readListener != null) {
                    readListener.onRead(str, cls2, true, array3);
                }
                return array3 == null ? new double[0] : array3;
            }
            double[] array4 = (double[]) parcelReader.getArray(arrayClass2, str);
            if (readListener != null) {
                readListener.onRead(str, cls2, true, array4);
            }
            return array4;
        }
        if (dataType instanceof BooleanSchema) {
            Class<Boolean> cls3 = boolean.class;
            Class arrayClass3 = boolean[].class;
            if (!required && !nullable) {
                boolean[] array5 = (boolean[]) parcelReader.getArray(arrayClass3, str);
                if (readListener != null) {
                    readListener.onRead(str, cls3, true, array5);
                }
                return array5 == null ? new boolean[0] : array5;
            }
            boolean[] array6 = (boolean[]) parcelReader.getArray(arrayClass3, str);
            if (readListener != null) {
                readListener.onRead(str, cls3, true, array6);
            }
            return array6;
        }
        // Lists of byte arrays are rejected outright through ErrorHelper.fail.
        if (dataType instanceof BytesSchema) {
            ErrorHelper.fail("List<ByteArray> is not supported");
            return null;
        }
        // Required or nullable string lists return whatever the reader gives, null included. Only
        // the optional, non-nullable case drops past the branches to the empty-list return.
        if (dataType instanceof StringSchema) {
            if (required || nullable) {
                return parcelReader.getStringList(str);
            }
            List stringList = parcelReader.getStringList(str);
            if (stringList != null) {
                return stringList;
            }
        } else if (dataType instanceof ParcelableSchema) {
            Class parcelableClass = loadParcelableClass(((ParcelableSchema) dataType).typeName);
            if (required || nullable) {
                return parcelReader.getParcelableList(parcelableClass, str);
            }
            ArrayList parcelableList = parcelReader.getParcelableList(parcelableClass, str);
            if (parcelableList != null) {
                return parcelableList;
            }
        } else if (dataType instanceof ObjectSchema) {
            // Each child reader is turned into an object of the schema's typeName. A null typeName
            // fails on the first item; an empty list of objects never checks it.
            if (required || nullable) {
                Iterable objects = parcelReader.getObjects(str);
                if (objects == null) {
                    return null;
                }
                // The initial capacity comes from the iterable's size when known, else 10; it only
                // presizes the list.
                ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(objects, 10));
                for (ParcelReader next : (Iterable<ParcelReader>) objects) {
                    String typeName = ((ObjectSchema) dataType).typeName;
                    if (typeName == null) {
                        ErrorHelper.fail("Required value was null.");
                        return null;
                    }
                    arrayList2.add(next.getObject(Keys.of(typeName)));
                }
                return arrayList2;
            }
            Iterable objects2 = parcelReader.getObjects(str);
            if (objects2 != null) {
                ArrayList arrayList3 = new ArrayList(CollectionUtils.collectionSizeOrDefault(objects2, 10));
                for (ParcelReader next2 : (Iterable<ParcelReader>) objects2) {
                    String typeName2 = ((ObjectSchema) dataType).typeName;
                    if (typeName2 == null) {
                        ErrorHelper.fail("Required value was null.");
                        return null;
                    }
                    arrayList3.add(next2.getObject(Keys.of(typeName2)));
                }
                return arrayList3;
            }
        } else {
            // ObjectReferenceSchema items follow exactly the same pattern as ObjectSchema items;
            // any other item type fails and reports its class.
            if (!(dataType instanceof ObjectReferenceSchema)) {
                ErrorHelper.failWithValue("Unknown item DataTypeMetadata: ", dataType.getClass());
                return null;
            }
            if (required || nullable) {
                Iterable objects3 = parcelReader.getObjects(str);
                if (objects3 == null) {
                    return null;
                }
                ArrayList arrayList4 = new ArrayList(CollectionUtils.collectionSizeOrDefault(objects3, 10));
                for (ParcelReader next3 : (Iterable<ParcelReader>) objects3) {
                    String typeName3 = ((ObjectReferenceSchema) dataType).typeName;
                    if (typeName3 == null) {
                        ErrorHelper.fail("Required value was null.");
                        return null;
                    }
                    arrayList4.add(next3.getObject(Keys.of(typeName3)));
                }
                return arrayList4;
            }
            Iterable objects4 = parcelReader.getObjects(str);
            if (objects4 != null) {
                ArrayList arrayList5 = new ArrayList(CollectionUtils.collectionSizeOrDefault(objects4, 10));
                for (ParcelReader next4 : (Iterable<ParcelReader>) objects4) {
                    String typeName4 = ((ObjectReferenceSchema) dataType).typeName;
                    if (typeName4 == null) {
                        ErrorHelper.fail("Required value was null.");
                        return null;
                    }
                    arrayList5.add(next4.getObject(Keys.of(typeName4)));
                }
                return arrayList5;
            }
        }
        // Missing optional lists fall back to an empty list.
        return EmptyList.INSTANCE;
    }

    /**
     * Renders bytes as a C-style escaped string: quotes, apostrophe and backslash get a backslash,
     * common control bytes use their letter escapes, printable ASCII 32 to 126 is copied, and
     * everything else becomes a three-digit octal escape.
     */
    public static String escapeBytes(ByteString byteString) {
        StringBuilder sb = new StringBuilder(byteString.size());
        for (int i = 0; i < byteString.size(); i++) {
            byte byteAt = byteString.byteAt(i);
            // Bytes 34, 39 and 92 are the double quote, the apostrophe and the backslash, each
            // escaped with a leading backslash.
            if (byteAt != 34) {
                if (byteAt != 39) {
                    if (byteAt != 92) {
                        switch (byteAt) {
                            case 7:
                                sb.append("\\a");
                                continue;
                            case 8:
                                sb.append("\\b");
                                continue;
                            case 9:
                                sb.append("\\t");
                                continue;
                            case 10:
                                sb.append("\\n");
                                continue;
                            case 11:
                                sb.append("\\v");
                                continue;
                            case 12:
                                sb.append("\\f");
                                continue;
                            case 13:
                                sb.append("\\r");
                                continue;
                            default:
                                // The break leaves the switch after a printable byte is appended,
                                // and the loop then moves to the next byte just as the continue
                                // statements do.
                                if (byteAt >= 32 && byteAt <= 126) {
                                    sb.append((char) byteAt);
                                    break;
                                } else {
                                    // Non-printable bytes become three-digit octal escapes.
                                    sb.append('\\');
                                    // The byte is sign-extended to an int, but masking keeps only
                                    // its low 8 bits. A byte of -1 (0xFF) yields digits 3, 7, 7,
                                    // giving "\377", and 0 gives "\000".
                                    sb.append((char) (((byteAt >>> 6) & 3) + 48));
                                    sb.append((char) (((byteAt >>> 3) & 7) + 48));
                                    sb.append((char) ((byteAt & 7) + 48));
                                    continue;
                                }
                        }
                    } else {
                        sb.append("\\\\");
                    }
                } else {
                    sb.append("\\'");
                }
            } else {
                sb.append("\\\"");
            }
        }
        return sb.toString();
    }

    /**
     * The unchecked cast is erased, so the throwable leaves unchanged while the compiler treats it
     * as the unchecked type T. Callers write "throw sneakyThrow(th)" only to satisfy flow
     * analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
