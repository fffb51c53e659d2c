/*
 * Collects static helpers that other code calls directly, with no instance state. They fall into
 * five groups: level-filtered logging over android.util.Log; conversion of libbox command-client
 * results into string-keyed maps and lists; CommandClient lifecycle helpers; a sequence parameter
 * set bitstream parser; and CameraX pigeon channel setup together with coroutine and flow
 * plumbing. The client helpers share one error pattern. Success and failure travel in a single
 * Object variable, failures are wrapped in FailureWrapper, and Result.exceptionOrNull unwraps
 * them, so callers get null or an error string instead of an exception. Shared clients live in
 * AtomicReference slots passed in by callers; ensurePingClient fills such a slot and
 * disconnectClient empties it.
 */
package unnamed;

import android.media.ImageWriter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.View;
import android.view.Window;

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;

import io.flutter.plugins.GeneratedPluginRegistrant;
import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.GetURLRedirect;
import io.nekohasekai.libbox.GetURLRedirectIterator;
import io.nekohasekai.libbox.GetURLResult;
import io.nekohasekai.libbox.HTTPHeader;
import io.nekohasekai.libbox.HTTPHeaderIterator;
import io.nekohasekai.libbox.HTTPHeaders;
import io.nekohasekai.libbox.OutboundGroup;
import io.nekohasekai.libbox.OutboundGroupItem;
import io.nekohasekai.libbox.OutboundGroupItemIterator;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TaildropFile;
import io.nekohasekai.libbox.TaildropFileIterator;
import io.nekohasekai.libbox.TaildropInbox;
import io.nekohasekai.libbox.TaildropInboxSubscription;
import io.nekohasekai.libbox.TaildropReceivingFile;
import io.nekohasekai.libbox.TaildropReceivingFileIterator;
import io.nekohasekai.libbox.TailscaleEndpointStatus;
import io.nekohasekai.libbox.TailscalePeer;
import io.nekohasekai.libbox.TailscalePeerIterator;
import io.nekohasekai.libbox.TailscaleUserGroup;
import io.nekohasekai.libbox.TailscaleUserGroupIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.Unit;

public abstract class AppLog {
   /**
    * Global threshold for isLoggable. Any check at this level or above passes without asking the
    * platform's per-tag setting. With the default 3 (Android's DEBUG level), debug, info, warn and
    * error checks all pass outright. Raising it to 5 would let only warnings and errors through,
    * unless a tag is enabled on the device.
    */
   public static int logLevel = 3;
   /**
    * Pixel aspect ratios indexed by the SPS aspect ratio idc. parseSpsInfo indexes it only for
    * values below 17, which is exactly the 17 entries here, so every lookup it makes is in bounds.
    */
   public static final float[] aspectRatioTable = new float[]{1.0F, 1.0F, 1.0909091F, 0.90909094F, 1.4545455F, 1.2121212F, 2.1818182F, 1.8181819F, 2.909091F, 2.4242425F, 1.6363636F, 1.3636364F, 1.939394F, 1.6161616F, 1.3333334F, 1.5F, 2.0F};
   public static volatile String sharedTag;
   public static volatile String sharedSessionId;
   public static final NamedConstant noValue = new NamedConstant("NO_VALUE", 3);
   /**
    * Shared zero-length arrays, so callers can hand out an empty result without allocating.
    */
   public static final int[] emptyIntArray = new int[0];
   public static final Object[] emptyObjectArray = new Object[0];

   /**
    * Turns a libbox header iterator into a list of two-element [key, value] lists. This is the
    * same shape that buildHttpHeaders consumes and that nestedStringLists keeps. A null iterator
    * yields an empty list and null headers are skipped. A null key or value becomes an empty
    * string, so every pair always holds exactly two strings.
    */
   public static final ArrayList headersToPairs(final HTTPHeaderIterator headersIterator) {
      final ArrayList headersPairs = new ArrayList();

      while (headersIterator != null && headersIterator.hasNext()) {
         final HTTPHeader header = headersIterator.next();
         if (header == null) {
            continue;
         }

         String key = header.key();
         if (key == null) {
            key = "";
         }

         String value = header.value();
         if (value == null) {
            value = "";
         }

         headersPairs.add(ListUtil.listOf(new String[]{key, value}));
      }

      return headersPairs;
   }

   /**
    * Takes the caller's tag, while the three fixed-level checks below always use CXCP. The tag is
    * truncated first, so the platform lookup sees the same tag the log call itself would use.
    */
   public static boolean isDebugLoggable(final String tag) {
      return isLoggable(3, truncateTag(tag));
   }

   public static boolean isErrorLoggable() {
      return isLoggable(6, truncateTag("CXCP"));
   }

   public static boolean isInfoLoggable() {
      return isLoggable(4, truncateTag("CXCP"));
   }

   /**
    * True when the level meets the static logLevel threshold or the platform enables the tag at
    * that level. Because of the short-circuit, Log.isLoggable is only consulted for levels below
    * logLevel. With logLevel 3, a level-2 check asks the platform, but a level-4 check returns
    * true immediately.
    */
   public static boolean isLoggable(final int level, final String tag) {
      return logLevel <= level || Log.isLoggable(tag, level);
   }

   /**
    * Decides whether the extra-cropping quirk applies to this device. The manufacturer or the
    * brand must match the hard-coded name, ignoring case. The model is then upper-cased in the
    * root locale, so the device locale cannot change its letters, and must be a key of
    * ExtraCroppingQuirk.affectedModels. A key mapped to null applies on every SDK; otherwise the current
    * SDK_INT must fall inside the stored Range.
    */
   public static boolean needsSamsungCroppingQuirk() {
      String manufacturer = Build.MANUFACTURER;
      if (!manufacturer.equalsIgnoreCase("Samsung")) {
         String brand = Build.BRAND;
         if (!brand.equalsIgnoreCase("Samsung")) {
            return false;
         }
      }

      LinkedHashMap quirkRanges = ExtraCroppingQuirk.affectedModels;
      String model = Build.MODEL;
      Locale locale = Locale.ROOT;
      String upperModel = model.toUpperCase(locale);
      if (quirkRanges.containsKey(upperModel)) {
         String lookupModel = model.toUpperCase(locale);
         Range range = (Range) quirkRanges.get(lookupModel);
         if (range != null) {
            return range.contains(Integer.valueOf(Build.VERSION.SDK_INT));
         }
         return true;
      }

      return false;
   }

   public static boolean isWarnLoggable() {
      return isLoggable(5, truncateTag("CXCP"));
   }

   /**
    * Creates and connects a fresh CommandClient and returns null instead of throwing when
    * construction or connect fails; the failure is logged with its message. The returned client is
    * connected but not stored anywhere. fetchTaildropInboxOnce, for example, disconnects the
    * client it gets from here once it is done.
    */
   public static final CommandClient newCommandClient() {
      Object result;
      try {
         CommandClient client = new CommandClient(new CommandHandler(0), new CommandClientOptions());
         result = client;
         client.connect();
      } catch (Throwable e) {
         result = new FailureWrapper(e);
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Logger.log("newCallClient failed: ", error.getMessage(), "BoxCommandClient");
         result = null;
      }

      return (CommandClient) result;
   }

   /**
    * Builds a new coroutine context from the scope's context plus the given one, using
    * combineContextElements. It then appends AppDispatcher.instance, unless the result
    * already is that provider or already holds an element under Emitter.INTERCEPTOR_KEY, so an
    * explicitly supplied element for that key is never replaced.
    */
   public static final CoroutineContext mergeWithDefaultContext(final ContextScope scope, final CoroutineContext coroutineContext) {
      CoroutineContext combined = combineContextElements(scope.getCoroutineContext(), coroutineContext, true);
      DispatcherElement provider = AppDispatcher.instance;
      return combined != provider && combined.get(Emitter.INTERCEPTOR_KEY) == null ? combined.plus(provider) : combined;
   }

   /**
    * Walks a sequence parameter set of size bytes and returns its chroma format and its luma and
    * chroma bit depths. The bitstream is strictly sequential: each later field sits at a position
    * that depends on the earlier ones. So every field up to the VUI must be consumed in order, and
    * most values are read only to move the reader forward. In the multi-layer extension form the
    * profile data and chroma fields are absent, and all three returned values are zero.
    */
   public static SpsInfo parseSpsInfo(byte[] data, int size) {
      // The first reader covers the two-byte NAL unit header, 1 + 6 + 6 + 3 = 16 bits, of which
      // only the 6-bit layer id is kept. That is why the second reader starts at byte 2, where the
      // payload begins.
      NalBitReader spsScaling = new NalBitReader(data, 0, size);
      spsScaling.skipBit();
      spsScaling.readBits(6);
      int layerId = spsScaling.readBits(6);
      spsScaling.readBits(3);
      NalBitReader spsPayload = new NalBitReader(data, 2, size);
      spsPayload.skipBits(4);
      int maxSubLayersMinus1 = spsPayload.readBits(3);
      // A nonzero layer id together with the maximum sub-layer value 7 selects the extension
      // syntax. That syntax omits the profile-tier-level block and the chroma and bit-depth fields
      // handled in the branches below.
      boolean multiLayerExt = layerId != 0 && maxSubLayersMinus1 == 7;

      if (!multiLayerExt) {
         spsPayload.skipBit();
         // Profile-tier-level block. It holds a 2-bit, a 1-bit and a 5-bit field, then 32 flag
         // bits, six constraint bytes and one level byte. After these come two present flags per
         // sub-layer.
         int[] constraintBytes = new int[6];
         spsPayload.readBits(2);
         spsPayload.readBit();
         spsPayload.readBits(5);
         for (int i = 0; i < 32; i++) {
            spsPayload.readBit();
         }
         for (int i = 0; i < 6; i++) {
            constraintBytes[i] = spsPayload.readBits(8);
         }
         spsPayload.readBits(8);
         int subLayerSkipBits = 0;
         // Each sub-layer has two present flags: a set first flag adds 88 bits to skip, and a set
         // second flag adds 8. All flags come before the data they describe, so the skip happens
         // only after the loop. For example, two sub-layers with flags (1,0) and (1,1) give 88 +
         // 88 + 8 = 184 bits.
         for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (spsPayload.readBit()) {
               subLayerSkipBits += 88;
            }
            if (spsPayload.readBit()) {
               subLayerSkipBits += 8;
            }
         }
         spsPayload.skipBits(subLayerSkipBits);
         // The flags are padded to eight sub-layer slots with 2 reserved bits each. With
         // maxSubLayersMinus1 = 2 this skips (8 - 2) * 2 = 12 bits; with 0 nothing is skipped.
         if (maxSubLayersMinus1 > 0) {
            spsPayload.skipBits((8 - maxSubLayersMinus1) * 2);
         }
      }

      spsPayload.readUnsignedExpGolomb();
      int chromaFormatIdc;
      int bitDepthLumaMinus8;
      int bitDepthChromaMinus8;
      if (multiLayerExt) {
         if (spsPayload.readBit()) {
            spsPayload.readBits(8);
         }
         chromaFormatIdc = 0;
         bitDepthLumaMinus8 = 0;
         bitDepthChromaMinus8 = 0;
      } else {
         // A chroma format of 3 is followed by one extra flag bit. Two more ue values and an
         // optional group of four ue values then come before the two bit-depth values.
         chromaFormatIdc = spsPayload.readUnsignedExpGolomb();
         if (chromaFormatIdc == 3) {
            spsPayload.skipBit();
         }
         spsPayload.readUnsignedExpGolomb();
         spsPayload.readUnsignedExpGolomb();
         if (spsPayload.readBit()) {
            spsPayload.readUnsignedExpGolomb();
            spsPayload.readUnsignedExpGolomb();
            spsPayload.readUnsignedExpGolomb();
            spsPayload.readUnsignedExpGolomb();
         }
         bitDepthLumaMinus8 = spsPayload.readUnsignedExpGolomb();
         bitDepthChromaMinus8 = spsPayload.readUnsignedExpGolomb();
      }

      // Kept because it sets the size of each long-term reference entry skipped further down.
      int log2MaxPicOrderCntLsbMinus4 = spsPayload.readUnsignedExpGolomb();
      if (!multiLayerExt) {
         // If the flag is set, ordering entries exist for every sub-layer from 0; otherwise only
         // for the highest one. Each entry is three ue values.
         int subLayer = spsPayload.readBit() ? 0 : maxSubLayersMinus1;
         int maxNumReorderPics = -1;
         for (; subLayer <= maxSubLayersMinus1; subLayer++) {
            spsPayload.readUnsignedExpGolomb();
            maxNumReorderPics = Math.max(spsPayload.readUnsignedExpGolomb(), maxNumReorderPics);
            spsPayload.readUnsignedExpGolomb();
         }
      }

      spsPayload.readUnsignedExpGolomb();
      spsPayload.readUnsignedExpGolomb();
      spsPayload.readUnsignedExpGolomb();
      spsPayload.readUnsignedExpGolomb();
      spsPayload.readUnsignedExpGolomb();
      spsPayload.readUnsignedExpGolomb();
      // Optional scaling-list data. For each sizeId the inner loop visits six matrices, except
      // sizeId 3, which steps by 3 and visits only matrixIds 0 and 3. A matrix either refers to
      // another one with a single ue value, or lists its coefficients, with an extra signed value
      // first when sizeId is above 1.
      if (spsPayload.readBit()) {
         if (multiLayerExt && spsPayload.readBit()) {
            spsPayload.skipBits(6);
         } else if (spsPayload.readBit()) {
            for (int sizeId = 0; sizeId < 4; sizeId++) {
               for (int matrixId = 0; matrixId < 6; matrixId += sizeId == 3 ? 3 : 1) {
                  if (!spsPayload.readBit()) {
                     spsPayload.readUnsignedExpGolomb();
                  } else {
                     // The shift amount is (sizeId << 1) + 4, because + binds tighter than <<. So
                     // sizeId 0 gives 16 coefficients, sizeId 1 gives 64, and sizeIds 2 and 3 give
                     // 256, which is capped to 64.
                     int coefficientCount = Math.min(64, 1 << (sizeId << 1) + 4);
                     if (sizeId > 1) {
                        spsPayload.readSignedExpGolomb();
                     }
                     for (int k = 0; k < coefficientCount; k++) {
                        spsPayload.readSignedExpGolomb();
                     }
                  }
               }
            }
         }
      }

      spsPayload.skipBits(2);
      // An optional block of 8 bits, two ue values and one flag.
      if (spsPayload.readBit()) {
         spsPayload.skipBits(8);
         spsPayload.readUnsignedExpGolomb();
         spsPayload.readUnsignedExpGolomb();
         spsPayload.skipBit();
      }

      // Short-term reference picture sets, possibly predicted from the previous set.
      int numShortTermRefPicSets = spsPayload.readUnsignedExpGolomb();
      int[] negativeDeltas = new int[0];
      int[] positiveDeltas = new int[0];
      int numPositivePics = -1;
      int numNegativePics = -1;
      // Each set's deltas are kept only so that the next set can be predicted from them. The
      // arrays always hold the most recent set, and numNegativePics and numPositivePics hold its
      // counts. Those counts start at -1 but are never read for set 0, because prediction is only
      // tried from set 1 on.
      for (int setIndex = 0; setIndex < numShortTermRefPicSets; setIndex++) {
         int positiveCount;
         if (setIndex != 0 && spsPayload.readBit()) {
            int previousTotal = numNegativePics + numPositivePics;
            // deltaRps is a sign bit followed by a magnitude minus one. Sign 1 with ue 2 gives (1
            // - 2) * 3 = -3; sign 0 with ue 0 gives +1.
            int deltaRps = (1 - (spsPayload.readBit() ? 1 : 0) * 2) * (spsPayload.readUnsignedExpGolomb() + 1);
            int flagCount = previousTotal + 1;
            boolean[] useDeltaFlags = new boolean[flagCount];
            // There is one use flag per picture of the previous set, plus one for deltaRps itself
            // at index previousTotal. When the first bit is clear, a second bit supplies the flag;
            // otherwise the flag is true.
            for (int j = 0; j <= previousTotal; j++) {
               if (!spsPayload.readBit()) {
                  useDeltaFlags[j] = spsPayload.readBit();
               } else {
                  useDeltaFlags[j] = true;
               }
            }

            int[] negatives = new int[flagCount];
            int[] positives = new int[flagCount];
            int negativeCount = 0;
            // New negatives are collected in a fixed order. First come the shifted previous
            // positives from last to first, then deltaRps itself, then the shifted previous
            // negatives. Only flagged entries whose shifted value stays below zero are kept.
            // Example: previous negatives [-1], no positives and deltaRps -2 with all flags set
            // give [-2, -3].
            for (int j = numPositivePics - 1; j >= 0; j--) {
               int delta = positiveDeltas[j] + deltaRps;
               if (delta < 0 && useDeltaFlags[numNegativePics + j]) {
                  negatives[negativeCount] = delta;
                  negativeCount++;
               }
            }
            if (deltaRps < 0 && useDeltaFlags[previousTotal]) {
               negatives[negativeCount] = deltaRps;
               negativeCount++;
            }
            for (int j = 0; j < numNegativePics; j++) {
               int delta = negativeDeltas[j] + deltaRps;
               if (delta < 0 && useDeltaFlags[j]) {
                  negatives[negativeCount] = delta;
                  negativeCount++;
               }
            }
            int[] newNegativeDeltas = Arrays.copyOf(negatives, negativeCount);

            // Positives mirror the same order: shifted previous negatives from last to first, then
            // deltaRps if it is positive, then shifted previous positives. Only flagged values
            // above zero are kept.
            positiveCount = 0;
            for (int j = numNegativePics - 1; j >= 0; j--) {
               int delta = negativeDeltas[j] + deltaRps;
               if (delta > 0 && useDeltaFlags[j]) {
                  positives[positiveCount] = delta;
                  positiveCount++;
               }
            }
            if (deltaRps > 0 && useDeltaFlags[previousTotal]) {
               positives[positiveCount] = deltaRps;
               positiveCount++;
            }
            for (int j = 0; j < numPositivePics; j++) {
               int delta = positiveDeltas[j] + deltaRps;
               if (delta > 0 && useDeltaFlags[numNegativePics + j]) {
                  positives[positiveCount] = delta;
                  positiveCount++;
               }
            }
            positiveDeltas = Arrays.copyOf(positives, positiveCount);
            numNegativePics = negativeCount;
            negativeDeltas = newNegativeDeltas;
         } else {
            // Explicit form: a negative count and a positive count, then for each picture a delta
            // minus one and a one-bit flag. Deltas accumulate away from zero. For negatives, ue
            // values 0 and 1 give -1 and then -3; for positives, the same values give 1 and then
            // 3.
            numNegativePics = spsPayload.readUnsignedExpGolomb();
            positiveCount = spsPayload.readUnsignedExpGolomb();
            negativeDeltas = new int[numNegativePics];
            for (int j = 0; j < numNegativePics; j++) {
               negativeDeltas[j] = (j > 0 ? negativeDeltas[j - 1] : 0) - (spsPayload.readUnsignedExpGolomb() + 1);
               spsPayload.skipBit();
            }
            positiveDeltas = new int[positiveCount];
            for (int j = 0; j < positiveCount; j++) {
               int previous = j > 0 ? positiveDeltas[j - 1] : 0;
               positiveDeltas[j] = spsPayload.readUnsignedExpGolomb() + 1 + previous;
               spsPayload.skipBit();
            }
         }
         numPositivePics = positiveCount;
      }

      // Each long-term entry is skipped as log2MaxPicOrderCntLsbMinus4 + 5 bits. With a stored
      // value of 4, that is 9 bits per entry.
      if (spsPayload.readBit()) {
         int numLongTermRefPics = spsPayload.readUnsignedExpGolomb();
         for (int j = 0; j < numLongTermRefPics; j++) {
            spsPayload.skipBits(log2MaxPicOrderCntLsbMinus4 + 5);
         }
      }

      spsPayload.skipBits(2);
      // Optional VUI section. An aspect ratio idc of 255 is followed by two explicit 16-bit
      // values. Smaller values below 17 index aspectRatioTable, and any other value only logs a
      // warning, so parsing continues either way.
      if (spsPayload.readBit()) {
         if (spsPayload.readBit()) {
            int aspectRatioIdc = spsPayload.readBits(8);
            if (aspectRatioIdc == 255) {
               spsPayload.readBits(16);
               spsPayload.readBits(16);
            } else if (aspectRatioIdc < 17) {
               float pixelAspectRatio = aspectRatioTable[aspectRatioIdc];
            } else {
               Results.logWarning("NalUnitUtil", "Unexpected aspect_ratio_idc value: " + aspectRatioIdc);
            }
         }

         if (spsPayload.readBit()) {
            spsPayload.skipBit();
         }

         // A 3-bit and a 1-bit field, then, when the next flag is set, a block of three 8-bit
         // values.
         if (spsPayload.readBit()) {
            spsPayload.skipBits(3);
            spsPayload.readBit();
            if (spsPayload.readBit()) {
               spsPayload.readBits(8);
               spsPayload.readBits(8);
               spsPayload.skipBits(8);
            }
         }

         if (spsPayload.readBit()) {
            spsPayload.readUnsignedExpGolomb();
            spsPayload.readUnsignedExpGolomb();
         }

         spsPayload.skipBit();
         spsPayload.readBit();
      }

      // Parsing stops here: nothing after these VUI fields is read. The extension form returns
      // zeros for all three values.
      return new SpsInfo(chromaFormatIdc, bitDepthLumaMinus8, bitDepthChromaMinus8);
   }

   /**
    * Calls GeneratedPluginRegistrant.registerWith through reflection, with FlutterEngineHandle as
    * the parameter type. If the method is missing or the call throws, two error lines are logged
    * and the method returns normally, so the caller never sees the exception.
    */
   public static void registerGeneratedPlugins(final FlutterEngineHandle flutterEngine) {
      try {
         Class[] parameterTypes = {FlutterEngineHandle.class};
         GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", parameterTypes).invoke(null, flutterEngine);
      } catch (Exception e) {
         Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine (" + flutterEngine + ") but could not find or invoke the GeneratedPluginRegistrant.");
         Log.e("GeneratedPluginsRegister", "Received exception while registering", e);
      }
   }

   public static void throwReifiedTypeError() {
      throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
   }

   /**
    * Removes every frame up to and including the last frame of className, so the trace begins just
    * after that class. For frames [A, X, X, B] with className X, the last match is index 2 and
    * only [B] remains. With no match, index stays -1 and the whole trace is kept.
    */
   public static void trimStackTrace(final RuntimeException exception, final String className) {
      StackTraceElement[] stackTrace = exception.getStackTrace();
      int length = stackTrace.length;

      int index = -1;
      for (int i = 0; i < length; ++i) {
         if (className.equals(stackTrace[i].getClassName())) {
            index = i;
         }
      }

      exception.setStackTrace(Arrays.copyOfRange(stackTrace, index + 1, length));
   }

   /**
    * Flattens an outbound group, and each of its items, into string-keyed maps with camelCase
    * keys; the items are nested as a list under items. Getter values are passed through as
    * returned, without the empty-string defaults the Tailscale converters apply. getGroupMap and
    * getGroupsList call this inside their failure wrapping, so an exception from any getter
    * becomes a null result there.
    */
   public static final Map groupToMap(final OutboundGroup group) {
      final ArrayList items = new ArrayList();
      final OutboundGroupItemIterator itemIterator = group.getItems();

      while (itemIterator.hasNext()) {
         final Pair[] itemPairs = new Pair[5];
         final OutboundGroupItem item = itemIterator.next();
         final String tag = item.getTag();
         itemPairs[0] = new Pair("tag", tag);
         final String type = item.getType();
         itemPairs[1] = new Pair("type", type);
         final Integer urlTestDelay = item.getURLTestDelay();
         itemPairs[2] = new Pair("urlTestDelay", urlTestDelay);
         final Long urlTestTime = item.getURLTestTime();
         itemPairs[3] = new Pair("urlTestTime", urlTestTime);
         final Integer penalties = item.getPenalties();
         itemPairs[4] = new Pair("penalties", penalties);
         items.add(Maps.mapOf(itemPairs));
      }

      final Pair[] groupPairs = new Pair[15];
      final String tag = group.getTag();
      groupPairs[0] = new Pair("tag", tag);
      final String type = group.getType();
      groupPairs[1] = new Pair("type", type);
      final Boolean selectable = group.getSelectable();
      groupPairs[2] = new Pair("selectable", selectable);
      final String selected = group.getSelected();
      groupPairs[3] = new Pair("selected", selected);
      final Boolean isExpand = group.getIsExpand();
      groupPairs[4] = new Pair("isExpand", isExpand);
      groupPairs[5] = new Pair("items", items);
      final Integer itemsTotal = group.getItemsTotal();
      groupPairs[6] = new Pair("itemsTotal", itemsTotal);
      final Integer poolSize = group.getPoolSize();
      groupPairs[7] = new Pair("poolSize", poolSize);
      final Integer tolerance = group.getTolerance();
      groupPairs[8] = new Pair("tolerance", tolerance);
      final Boolean hold = group.getHold();
      groupPairs[9] = new Pair("hold", hold);
      final Long intervalSeconds = group.getIntervalSeconds();
      groupPairs[10] = new Pair("intervalSeconds", intervalSeconds);
      final Boolean checkRunning = group.getCheckRunning();
      final Pair checkRunningPair = new Pair("checkRunning", checkRunning);
      final Boolean checkForced = group.getCheckForced();
      final Pair checkForcedPair = new Pair("checkForced", checkForced);
      final Boolean checkUrgent = group.getCheckUrgent();
      final Pair checkUrgentPair = new Pair("checkUrgent", checkUrgent);
      final Long lastCheckTime = group.getLastCheckTime();
      final Pair lastCheckTimePair = new Pair("lastCheckTime", lastCheckTime);
      groupPairs[11] = checkRunningPair;
      groupPairs[12] = checkForcedPair;
      groupPairs[13] = checkUrgentPair;
      groupPairs[14] = lastCheckTimePair;
      return Maps.mapOf(groupPairs);
   }

   /**
    * Chooses by SDK level: 35 and up, and 30 and up, delegate to the matching WindowDecorHelper
    * call. Older versions edit the decor view's flags directly with a read-modify-write, so only
    * the three layout bits change and all other visibility bits are preserved. Passing true clears
    * those bits and passing false sets them.
    */
   public static void setSystemUiHidden(final Window window, final boolean hidden) {
      int sdkInt = Build.VERSION.SDK_INT;
      if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
         WindowDecorHelper.setDecorFitsApi35(window, hidden);
         return;
      }
      if (sdkInt >= Build.VERSION_CODES.R) {
         WindowDecorHelper.setDecorFitsApi30(window, hidden);
         return;
      }
      View decorView = window.getDecorView();
      int systemUiVisibility = decorView.getSystemUiVisibility();
      // 0x700: LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
      decorView.setSystemUiVisibility(hidden ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
   }

   public static Set singletonSet(Object element) {
      return Collections.singleton(element);
   }

   /**
    * Binds the four CameraSelector pigeon channels on the messenger. With a non-null ref, each
    * channel gets the ref's registrar codec and a CameraSelectorHandler whose number matches the
    * channel's position here, 0 to 3. With null, a default codec is built and every channel's
    * listener is set to null. Handler numbers and channel names must stay paired if the list is
    * reordered.
    */
   public static void setupCameraSelectorChannels(final BinaryLink binaryMessenger, final LiveDataRef liveDataRef) {
      PayloadCodec codec;
      if (liveDataRef != null) {
         codec = liveDataRef.registrar.getCodec();
      } else {
         codec = new StandardPayloadCodec(0);
      }

      ProcessorNodeHandler channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.pigeon_defaultConstructor", codec, null);
      if (liveDataRef != null) {
         channel.setMessageHandler(new CameraSelectorHandler(liveDataRef, 0));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.defaultBackCamera", codec, null);
      if (liveDataRef != null) {
         channel.setMessageHandler(new CameraSelectorHandler(liveDataRef, 1));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.defaultFrontCamera", codec, null);
      if (liveDataRef != null) {
         channel.setMessageHandler(new CameraSelectorHandler(liveDataRef, 2));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.filter", codec, null);
      if (liveDataRef != null) {
         channel.setMessageHandler(new CameraSelectorHandler(liveDataRef, 3));
      } else {
         channel.setMessageHandler(null);
      }
   }

   /**
    * Same pattern as setupCameraSelectorChannels, for the five Recorder channels. Their handler
    * numbers run 0 to 4 in the order the channels are registered here.
    */
   public static void setupRecorderChannels(final BinaryLink binaryMessenger, final Recorder instanceManager) {
      PayloadCodec codec;
      if (instanceManager != null) {
         codec = instanceManager.registrar.getCodec();
      } else {
         codec = new StandardPayloadCodec(0);
      }

      ProcessorNodeHandler channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_defaultConstructor", codec, null);
      if (instanceManager != null) {
         channel.setMessageHandler(new RecorderHandler(instanceManager, 0));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getAspectRatio", codec, null);
      if (instanceManager != null) {
         channel.setMessageHandler(new RecorderHandler(instanceManager, 1));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getTargetVideoEncodingBitRate", codec, null);
      if (instanceManager != null) {
         channel.setMessageHandler(new RecorderHandler(instanceManager, 2));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getQualitySelector", codec, null);
      if (instanceManager != null) {
         channel.setMessageHandler(new RecorderHandler(instanceManager, 3));
      } else {
         channel.setMessageHandler(null);
      }

      channel = new ProcessorNodeHandler(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.prepareRecording", codec, null);
      if (instanceManager != null) {
         channel.setMessageHandler(new RecorderHandler(instanceManager, 4));
      } else {
         channel.setMessageHandler(null);
      }
   }

   /**
    * Moves the reader past a block whose length depends on its own contents. First comes a count
    * coded as ue plus one, then 8 bits; each entry is two ue values and one flag bit; a fixed
    * 20-bit tail follows. A first ue of 1 means two entries.
    */
   public static void skipVuiHrd(NalBitReader reader) {
      int count = reader.readUnsignedExpGolomb() + 1;
      reader.skipBits(8);

      for (int i = 0; i < count; ++i) {
         reader.readUnsignedExpGolomb();
         reader.readUnsignedExpGolomb();
         reader.skipBit();
      }

      reader.skipBits(20);
   }

   /**
    * Returns null on success and an error text otherwise, so callers test for null rather than
    * catching. A missing client gives a fixed message, and a thrown error gives its message, or
    * "failed" when the message is null. Only the operation name is logged, not the error detail.
    */
   public static final String cancelTaildropReceiving(final CommandClient client, final String id, final String name, final String from) {
      if (client == null) {
         return "no command client";
      }

      Object result;
      try {
         client.cancelTaildropReceiving(id, name, from);
         result = null;
      } catch (Throwable e) {
         result = new FailureWrapper(e);
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Log.w("BoxCommandClient", "cancelTaildropReceiving failed");
         result = error.getMessage();
         if (result == null) {
            result = "failed";
         }
      }

      return (String) result;
   }

   /**
    * Same null-on-success contract as cancelTaildropReceiving, applied to deleting a stored file.
    */
   public static final String deleteTaildropFile(final CommandClient client, final String suffix, final String tag) {
      if (client == null) {
         return "no command client";
      }

      Object result;
      try {
         client.deleteTaildropFile(suffix, tag);
         result = null;
      } catch (Throwable e) {
         result = new FailureWrapper(e);
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Log.w("BoxCommandClient", "deleteTaildropFile failed");
         result = error.getMessage();
         if (result == null) {
            result = "failed";
         }
      }

      return (String) result;
   }

   /**
    * Converts an inbox snapshot into a map with tag, files and receiving keys, using snake_case
    * keys in the nested maps. Null iterators yield empty lists and null entries are skipped. Null
    * strings become empty strings, while the Long sizes and times are passed through unchanged.
    * Finished files carry five keys; files still being received carry received_bytes in place of
    * modified_at.
    */
   public static final Map inboxToMap(final TaildropInbox inbox, final String defaultTag) {
      final ArrayList filesList = new ArrayList();
      final TaildropFileIterator filesIterator = inbox.files();

      while (filesIterator != null && filesIterator.hasNext()) {
         final TaildropFile file = filesIterator.next();
         if (file == null) {
            continue;
         }

         String name = file.getName();
         if (name == null) {
            name = "";
         }
         final Pair namePair = new Pair("name", name);
         final Long size = file.getSize();
         final Pair sizePair = new Pair("size", size);
         String senderId = file.getSenderID();
         if (senderId == null) {
            senderId = "";
         }
         final Pair senderIdPair = new Pair("sender_id", senderId);
         String senderName = file.getSenderName();
         if (senderName == null) {
            senderName = "";
         }
         final Pair[] fileMapPairs = new Pair[5];
         fileMapPairs[0] = namePair;
         fileMapPairs[1] = sizePair;
         fileMapPairs[2] = senderIdPair;
         fileMapPairs[3] = new Pair("sender_name", senderName);
         final Long modifiedAt = file.getModifiedAt();
         fileMapPairs[4] = new Pair("modified_at", modifiedAt);
         filesList.add(Maps.mapOf(fileMapPairs));
      }

      final ArrayList receivingList = new ArrayList();
      final TaildropReceivingFileIterator receivingIterator = inbox.receiving();

      while (receivingIterator != null && receivingIterator.hasNext()) {
         final TaildropReceivingFile receivingFile = receivingIterator.next();
         if (receivingFile == null) {
            continue;
         }

         String name = receivingFile.getName();
         if (name == null) {
            name = "";
         }
         final Pair namePair = new Pair("name", name);
         final Long size = receivingFile.getSize();
         final Pair sizePair = new Pair("size", size);
         final Long receivedBytes = receivingFile.getReceivedBytes();
         final Pair receivedBytesPair = new Pair("received_bytes", receivedBytes);
         String senderId = receivingFile.getSenderID();
         if (senderId == null) {
            senderId = "";
         }
         final Pair senderIdPair = new Pair("sender_id", senderId);
         String senderName = receivingFile.getSenderName();
         if (senderName == null) {
            senderName = "";
         }
         receivingList.add(Maps.mapOf(namePair, sizePair, receivedBytesPair, senderIdPair, new Pair("sender_name", senderName)));
      }

      // The tag falls back to defaultTag when the inbox reports a null or empty endpoint tag. An
      // endpoint tag of "" therefore yields defaultTag, while any non-empty endpoint tag is used
      // instead.
      String tag = defaultTag;
      String endpointTag = inbox.getEndpointTag();
      if (endpointTag != null) {
         if (endpointTag.length() <= 0) {
            endpointTag = null;
         }
         if (endpointTag != null) {
            tag = endpointTag;
         }
      }

      return Maps.mapOf(new Pair("tag", tag), new Pair("files", filesList), new Pair("receiving", receivingList));
   }

   /**
    * Takes a one-shot snapshot of the Taildrop inbox. It opens its own client, subscribes with a
    * callback object that is handed the latch, the result slot and the tag, waits, then tears
    * everything down. It returns whatever map the slot holds afterwards. The result is null when
    * no client could be made, when subscribing failed, or when nothing was stored before the wait
    * ended.
    */
   public static final Map fetchTaildropInboxOnce(final String tag) {
      CommandClient client = newCommandClient();
      if (client == null) {
         return null;
      }

      CountDownLatch latch = new CountDownLatch(1);
      AtomicReference snapshotRef = new AtomicReference(null);
      TaildropInboxSubscription subscription = null;

      try {
         try {
            subscription = client.subscribeTaildropInbox(tag, new ScopeTracker(latch, snapshotRef, tag, 4));
            // Waits at most 3000 ms. A timeout does not throw; it only leaves snapshotRef as it
            // was, possibly null. An interrupt is caught by the handler below and logged by
            // exception class name.
            latch.await(3000L, TimeUnit.MILLISECONDS);
         } catch (Exception e) {
            Log.w("BoxCommandClient", "taildropInboxOnce failed: ".concat(e.getClass().getSimpleName()));
         }
      } finally {
         if (subscription != null) {
            try {
               subscription.close();
            } catch (Throwable ignored) {
            }
         }

         try {
            client.disconnect();
         } catch (Throwable ignored) {
         }
      }

      return (Map) snapshotRef.get();
   }

   /**
    * Converts an endpoint status into a HashMap with snake_case keys, nesting user groups with
    * their peers, both built with peerToMap. Null strings become empty strings, null entries in
    * the iterators are skipped, and null iterators give empty lists. The boolean and count fields
    * are stored as returned.
    */
   public static final HashMap tailscaleStatusToMap(final TailscaleEndpointStatus status) {
      ArrayList userGroups = new ArrayList();
      TailscaleUserGroupIterator groups = status.userGroups();
      while (groups != null && groups.hasNext()) {
         TailscaleUserGroup group = groups.next();
         if (group == null) {
            continue;
         }

         ArrayList peers = new ArrayList();
         TailscalePeerIterator peerIterator = group.peers();
         while (peerIterator != null && peerIterator.hasNext()) {
            TailscalePeer peer = peerIterator.next();
            if (peer == null) {
               continue;
            }
            peers.add(peerToMap(peer));
         }

         Long userId = group.getUserID();
         Pair userIdPair = new Pair("user_id", userId);
         String loginName = group.getLoginName();
         if (loginName == null) {
            loginName = "";
         }
         Pair loginNamePair = new Pair("login_name", loginName);
         String displayName = group.getDisplayName();
         if (displayName == null) {
            displayName = "";
         }
         userGroups.add(Maps.mapOf(userIdPair, loginNamePair, new Pair("display_name", displayName), new Pair("peers", peers)));
      }

      HashMap result = new HashMap();
      String endpointTag = status.getEndpointTag();
      result.put("tag", endpointTag == null ? "" : endpointTag);
      String backendState = status.getBackendState();
      result.put("backend_state", backendState == null ? "" : backendState);
      String stateText = status.getStateText();
      result.put("state_text", stateText == null ? "" : stateText);
      String authUrl = status.getAuthURL();
      result.put("auth_url", authUrl == null ? "" : authUrl);
      String networkName = status.getNetworkName();
      result.put("network_name", networkName == null ? "" : networkName);
      String magicDnsSuffix = status.getMagicDNSSuffix();
      result.put("magic_dns_suffix", magicDnsSuffix == null ? "" : magicDnsSuffix);
      result.put("key_auth", status.getKeyAuth());
      TailscalePeer self = status.getSelf();
      // The self and exit_node keys are added only when the peer exists. A consumer must treat a
      // missing key as absent rather than expect a null value.
      if (self != null) {
         result.put("self", peerToMap(self));
      }

      TailscalePeer exitNode = status.getExitNode();
      if (exitNode != null) {
         result.put("exit_node", peerToMap(exitNode));
      }

      result.put("user_groups", userGroups);
      ArrayList health = new ArrayList();
      StringIterator healthIterator = status.health();
      while (healthIterator != null && healthIterator.hasNext()) {
         String message = healthIterator.next();
         if (message != null) {
            health.add(message);
         }
      }

      result.put("health", health);
      result.put("can_share_files", status.getCanShareFiles());
      result.put("waiting_file_count", status.getWaitingFileCount());
      result.put("receiving_file_count", status.getReceivingFileCount());
      result.put("unread_file_count", status.getUnreadFileCount());
      return result;
   }

   /**
    * Builds an 18-key snake_case map for one peer. Every string field defaults to an empty string,
    * while booleans and times are stored as returned. Null addresses are dropped from the ips
    * list, and a null address iterator gives an empty list.
    */
   public static final Map peerToMap(final TailscalePeer peer) {
      final ArrayList ips = new ArrayList();
      final StringIterator ipIterator = peer.tailscaleIPs();
      while (ipIterator != null && ipIterator.hasNext()) {
         final String ip = ipIterator.next();
         if (ip != null) {
            ips.add(ip);
         }
      }

      final String stableId = peer.getStableID();
      final Pair stableIdPair = new Pair("stable_id", stableId == null ? "" : stableId);
      final String hostName = peer.getHostName();
      final Pair hostNamePair = new Pair("host_name", hostName == null ? "" : hostName);
      final String dnsName = peer.getDNSName();
      final Pair dnsNamePair = new Pair("dns_name", dnsName == null ? "" : dnsName);
      final String os = peer.getOS();
      final Pair osPair = new Pair("os", os == null ? "" : os);
      final Boolean online = peer.getOnline();
      final Pair onlinePair = new Pair("online", online);
      final Boolean exitNode = peer.getExitNode();
      final Pair exitNodePair = new Pair("exit_node", exitNode);
      final Boolean exitNodeOption = peer.getExitNodeOption();
      final Pair exitNodeOptionPair = new Pair("exit_node_option", exitNodeOption);
      final Boolean shareeNode = peer.getShareeNode();
      final Pair shareeNodePair = new Pair("sharee_node", shareeNode);
      final Boolean expired = peer.getExpired();
      final Pair expiredPair = new Pair("expired", expired);
      final Long keyExpiry = peer.getKeyExpiry();
      final Pair keyExpiryPair = new Pair("key_expiry", keyExpiry);
      final Long lastSeen = peer.getLastSeen();
      final Pair lastSeenPair = new Pair("last_seen", lastSeen);
      final Pair ipsPair = new Pair("ips", ips);
      final String path = peer.getPath();
      final Pair pathPair = new Pair("path", path == null ? "" : path);
      final String endpoint = peer.getEndpoint();
      final Pair endpointPair = new Pair("endpoint", endpoint == null ? "" : endpoint);
      final String peerRelay = peer.getPeerRelay();
      final Pair peerRelayPair = new Pair("peer_relay", peerRelay == null ? "" : peerRelay);
      final String derpRegionCode = peer.getDERPRegionCode();
      final Pair derpRegionCodePair = new Pair("derp_region_code", derpRegionCode == null ? "" : derpRegionCode);
      final Long lastHandshake = peer.getLastHandshake();
      final Pair lastHandshakePair = new Pair("last_handshake", lastHandshake);
      final Boolean canReceiveFiles = peer.getCanReceiveFiles();
      final Pair canReceiveFilesPair = new Pair("can_receive_files", canReceiveFiles);
      final Pair[] peerPairs = new Pair[18];
      peerPairs[0] = stableIdPair;
      peerPairs[1] = hostNamePair;
      peerPairs[2] = dnsNamePair;
      peerPairs[3] = osPair;
      peerPairs[4] = onlinePair;
      peerPairs[5] = exitNodePair;
      peerPairs[6] = exitNodeOptionPair;
      peerPairs[7] = shareeNodePair;
      peerPairs[8] = expiredPair;
      peerPairs[9] = keyExpiryPair;
      peerPairs[10] = lastSeenPair;
      peerPairs[11] = ipsPair;
      peerPairs[12] = pathPair;
      peerPairs[13] = endpointPair;
      peerPairs[14] = peerRelayPair;
      peerPairs[15] = derpRegionCodePair;
      peerPairs[16] = lastHandshakePair;
      peerPairs[17] = canReceiveFilesPair;
      return Maps.mapOf(peerPairs);
   }

   /**
    * Validates the arguments and builds the shared flow operator. Negative replay or negative
    * extra capacity is rejected. A zero total buffer is rejected unless the overflow policy is
    * SUSPEND, so replay 0, extra 0 with SUSPEND is accepted. The buffer capacity passed on is
    * replay plus extra.
    */
   public static final SharedFlowOperator createSharedFlow(final int replay, final int extraBufferCapacity, final OverflowPolicy onBufferOverflow) {
      if (replay >= 0) {
         if (extraBufferCapacity >= 0) {
            if (replay <= 0 && extraBufferCapacity <= 0 && onBufferOverflow != OverflowPolicy.SUSPEND) {
               Preconditions.throwWithValue("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ", onBufferOverflow);
               return null;
            }

            // The sum can overflow. Replay 1 with extraBufferCapacity Integer.MAX_VALUE wraps to a
            // negative number, which is clamped to Integer.MAX_VALUE.
            int total = extraBufferCapacity + replay;
            int bufferCapacity = total < 0 ? Integer.MAX_VALUE : total;
            return new SharedFlowOperator(replay, bufferCapacity, onBufferOverflow);
         }

         CompletionPrefixChecker.throwIllegalArgument(Formats.concatInt(extraBufferCapacity, "extraBufferCapacity cannot be negative, but was "));
         return null;
      }

      CompletionPrefixChecker.throwIllegalArgument(Formats.concatInt(replay, "replay cannot be negative, but was "));
      return null;
   }

   /**
    * Throws with a trimmed stack trace: trimStackTrace drops every frame up to the last one in
    * AppLog, so the trace starts at the code that called this method.
    */
   public static void throwUninitializedProperty(String propertyName) {
      String message = Formats.concat("lateinit property ", propertyName, " has not been initialized");
      UninitializedPropertyException exception = new UninitializedPropertyException(message, 0);
      trimStackTrace(exception, AppLog.class.getName());
      throw exception;
   }

   /**
    * Maps a running long index onto a ring buffer by masking with length - 1, which only works
    * when the length is a power of two. With 8 slots, index 13 lands in slot 13 & 7 = 5. The cast
    * to int happens before the mask and keeps the low bits the mask uses.
    */
   public static final void storeSlot(final Object[] slots, final long index, final Object value) {
      slots[(int) index & slots.length - 1] = value;
   }

   /**
    * On API 25 and below, tags longer than 23 characters are cut to their first 23, matching the
    * platform's older tag-length limit; a 30-character tag keeps only its first 23 there. Newer
    * versions get the tag unchanged.
    */
   public static String truncateTag(final String tag) {
      return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && 23 < tag.length() ? tag.substring(0, 23) : tag;
   }

   /**
    * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
    */
   public static boolean equalsNullable(final Object value, final Object other) {
      if (value == null) {
         return other == null;
      }
      return value.equals(other);
   }

   /**
    * Converts a half-open range into the inclusive IntRange, so intRange(0, 5) gives 0..4. An
    * exclusive end of Integer.MIN_VALUE would wrap around when decremented, so that case returns
    * the shared empty range instead.
    */
   public static IntRange intRange(final int start, final int endExclusive) {
      if (endExclusive <= Integer.MIN_VALUE) {
         return IntRange.empty;
      }
      return new IntRange(start, endExclusive - 1, 1);
   }

   /**
    * Stores true as 1 and false as 0 in the holder's int field.
    */
   public static final FlagHolder createBoolHolder(final boolean value) {
      final FlagHolder result = new FlagHolder();
      result.value = value ? 1 : 0;
      return result;
   }

   /**
    * Looks for the nearest ThreadContextCoroutine among the caller frames and saves the context
    * and old value in it. The walk starts from the continuation's caller, not the continuation
    * itself, and stops at a DispatchedCoroutineFrame or at the end of the chain. Non-frame
    * continuations, or contexts without an element under EmptyContext.INSTANCE, skip the search.
    * Null means nothing was saved.
    */
   public static final ThreadContextCoroutine findContinuationWithKey(final Continuation continuation, final CoroutineContext context, final Object oldValue) {
      ThreadContextCoroutine found = null;
      if (continuation instanceof CoroutineStackFrame && context.get(EmptyContext.INSTANCE) != null) {
         CoroutineStackFrame frame = (CoroutineStackFrame) continuation;
         while (!(frame instanceof DispatchedCoroutineFrame)) {
            frame = frame.getCallerFrame();
            if (frame == null) {
               break;
            }
            if (frame instanceof ThreadContextCoroutine) {
               found = (ThreadContextCoroutine) frame;
               break;
            }
         }

         if (found != null) {
            found.saveThreadContext(context, oldValue);
         }
         return found;
      }

      return found;
   }

   public static final IntHolder createIntHolder(final int value) {
      final IntHolder result = new IntHolder();
      result.value = value;
      return result;
   }

   /**
    * Returns null when there is nothing to send, meaning a blank user agent and no pairs.
    * Otherwise User-Agent is added first, then each pair of exactly two elements with a non-blank
    * key, in list order. Blank values are allowed. Pairs of any other size, or with blank keys,
    * are skipped without error.
    */
   public static final HTTPHeaders buildHttpHeaders(final String userAgent, final List headerPairs) {
      if (Strings2.isBlank(userAgent) && headerPairs.isEmpty()) {
         return null;
      }

      final HTTPHeaders headers = new HTTPHeaders();
      if (!Strings2.isBlank(userAgent)) {
         headers.add("User-Agent", userAgent);
      }

      for (List pair : (List<List>) headerPairs) {
         if (pair.size() == 2 && !Strings2.isBlank((CharSequence) pair.get(0))) {
            headers.add((String) pair.get(0), (String) pair.get(1));
         }
      }

      return headers;
   }

   public static final ObjectHolder createObjectHolder(final Object value) {
      final ObjectHolder result = new ObjectHolder();
      result.value = value;
      return result;
   }

   /**
    * Binary search over the first size elements, which must be sorted ascending. It returns the
    * index of a match, or ~insertionPoint when there is none. For [1, 3, 5] searching 4: mid 1
    * (value 3) moves low to 2, then mid 2 (value 5) moves high to 1, giving ~2 = -3. With
    * duplicates, any matching index may be returned.
    */
   public static final int binarySearchInts(final int[] array, final int size, final int searchKey) {
      int low = 0;
      int high = size - 1;

      while (low <= high) {
         // + binds before >>>, so this is (low + high) >>> 1. The unsigned shift still gives the
         // right midpoint when the sum passes Integer.MAX_VALUE.
         int mid = low + high >>> 1;
         int value = array[mid];
         if (value < searchKey) {
            low = mid + 1;
         } else {
            if (value <= searchKey) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }

   /**
    * Same algorithm and same return convention as binarySearchInts, for long values.
    */
   public static final int binarySearchLongs(final long[] array, final int size, final long searchKey) {
      int low = 0;
      int high = size - 1;

      while (low <= high) {
         int mid = low + high >>> 1;
         long value = array[mid];
         if (value < searchKey) {
            low = mid + 1;
         } else {
            if (value <= searchKey) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }

   /**
    * Clamps the value into [min, max]: coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10)
    * returns 0. An inverted range throws instead of picking one bound.
    */
   public static int coerceIn(final int value, final int min, final int max) {
      if (min > max) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
      } else if (value < min) {
         return min;
      } else {
         return value > max ? max : value;
      }
   }

   /**
    * Returns the single NamedInstance for a name, creating and registering it on first use. The
    * lookup and the insert happen under one lock on the shared map, so concurrent first calls
    * cannot create two instances. A later call with the same name but a different type throws
    * IllegalStateException instead of returning the mismatched instance.
    */
   public static NamedInstance getOrCreateInstance(final String name, final ClassReference type) {
      final HashMap instances = NamedInstance.instances;
      NamedInstance instance;
      synchronized (instances) {
         Object existing = instances.get(name);
         if (existing == null) {
            existing = new NamedInstance(name, type);
            instances.put(name, existing);
         }

         instance = (NamedInstance) existing;
         if (!instance.type.equals(type)) {
            throw new IllegalStateException("Check failed.");
         }
      }
      return instance;
   }

   /**
    * Creates an ImageWriter on the output surface and wraps it with the output id. The holder is
    * registered as the writer's image-released listener on the given handler. From API 29 the
    * requested format is used. Below that, the format is ignored with a warning and the writer is
    * created with a maximum of one image.
    */
   public static ImageWriterHolder createImageWriter(final Surface outputSurface, final int outputId, final ImageFormatUtil imageFormat, final Handler listenerHandler) {
      final int apiVersion = Build.VERSION.SDK_INT;
      final int format = imageFormat.format;
      ImageWriter writer;
      if (apiVersion >= Build.VERSION_CODES.Q) {
         writer = ImageWriterApi29.newInstance(format, outputSurface);
      } else {
         String formatName = ImageFormatUtil.formatName(format);
         String inputName = "Input-" + outputId;
         Log.w("CXCP", "Ignoring format (" + formatName + ") for " + inputName + ". Android " + apiVersion + " does not support creating ImageWriters with formats. This may lead to unexpected behaviors.");
         writer = ImageWriter.newInstance(outputSurface, 1);
      }

      ImageWriterHolder holder = new ImageWriterHolder(writer, outputId);
      writer.setOnImageReleasedListener(holder, listenerHandler);
      return holder;
   }

   /**
    * Each log helper truncates the tag once and uses the truncated tag for both the level check
    * and the log call, so the check and the output always refer to the same tag.
    */
   public static void logDebug(String tag, String message) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(3, truncatedTag)) {
         Log.d(truncatedTag, message);
      }
   }

   public static void logInfo(String tag, String message) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(4, truncatedTag)) {
         Log.i(truncatedTag, message);
      }
   }

   public static void logWarning(String tag, String message) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(5, truncatedTag)) {
         Log.w(truncatedTag, message);
      }
   }

   public static void logWarningWithThrowable(String tag, String message, Throwable throwable) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(5, truncatedTag)) {
         Log.w(truncatedTag, message, throwable);
      }
   }

   public static void logError(String tag, String message) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(6, truncatedTag)) {
         Log.e(truncatedTag, message);
      }
   }

   public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
      String truncatedTag = truncateTag(tag);
      if (isLoggable(6, truncatedTag)) {
         Log.e(truncatedTag, message, throwable);
      }
   }

   /**
    * Atomically takes the client out of the slot with getAndSet, so when several callers race,
    * only the one that received the client disconnects it. An empty slot does nothing. A failing
    * disconnect is logged with the given name and never rethrown, and the slot stays cleared.
    */
   public static final void disconnectClient(final AtomicReference ref, final String name) {
      CommandClient client = (CommandClient) ref.getAndSet(null);
      if (client != null) {
         Object result;
         try {
            client.disconnect();
            result = Unit.INSTANCE;
         } catch (Throwable e) {
            result = new FailureWrapper(e);
         }

         Throwable error = Result.exceptionOrNull(result);
         if (error != null) {
            Log.w("BoxCommandClient", "disconnect(" + name + ") failed: " + error.getMessage());
         }
      }
   }

   // Encodes a millisecond count in the duration's millisecond form (value shifted left, low bit set).
   public static final long millisToDuration(final long millis) {
      // For example, 5 ms becomes (5 << 1) + 1 = 11.
      return (millis << 1) + 1L;
   }

   /**
    * Returns the client already in the slot, or creates, connects and publishes a new one. If
    * another caller publishes first, the client made here is disconnected and theirs is returned,
    * so the slot never holds two live clients from this method. Any failure, including a failed
    * connect, is logged and yields null, and the slot is left unchanged.
    */
   public static final CommandClient ensurePingClient(final AtomicReference ref) {
      CommandClient existing = (CommandClient) ref.get();
      if (existing != null) {
         return existing;
      }

      Object result = null;
      Object attempt;
      stored: {
         try {
            CommandClientOptions options = new CommandClientOptions();
            CommandClient created = new CommandClient(new CommandHandler(0), options);
            attempt = created;
            created.connect();
            // Retries the compare-and-set while the slot is still empty. The loop ends either by
            // storing this client or by seeing another client already stored.
            do {
               if (ref.compareAndSet(null, attempt)) {
                  break stored;
               }
            } while (ref.get() == null);

            // Another caller stored a client first; drop ours and use theirs.
            try {
               created.disconnect();
            } catch (Throwable ignored) {
            }
            attempt = (CommandClient) ref.get();
         } catch (Throwable e) {
            attempt = new FailureWrapper(e);
         }
      }

      Throwable error = Result.exceptionOrNull(attempt);
      if (error == null) {
         result = attempt;
      } else {
         Logger.log("ensurePingClient failed: ", error.getMessage(), "BoxCommandClient");
      }

      return (CommandClient) result;
   }

   /**
    * Folds both contexts with DispatchPairFunction(7) to get one boolean each. When neither is
    * true, the contexts are simply added. Otherwise the original is refolded from
    * NoElementContext.EMPTY with function 5. The appended context is refolded with function 6
    * only when its own flag was true; otherwise it is added unchanged.
    */
   public static final CoroutineContext combineContextElements(final CoroutineContext originalContext, final CoroutineContext appendContext, final boolean isNewCoroutine) {
      Boolean initial = Boolean.FALSE;
      boolean originalHasCopyable = (Boolean) originalContext.fold(initial, new DispatchPairFunction(7));
      boolean appendHasCopyable = (Boolean) appendContext.fold(initial, new DispatchPairFunction(7));
      if (!originalHasCopyable && !appendHasCopyable) {
         return originalContext.plus(appendContext);
      }

      DispatchPairFunction folder = new DispatchPairFunction(5);
      NoElementContext empty = NoElementContext.EMPTY;
      CoroutineContext folded = (CoroutineContext) originalContext.fold(empty, folder);
      return folded.plus((CoroutineContext) (appendHasCopyable ? appendContext.fold(empty, new DispatchPairFunction(6)) : appendContext));
   }

   /**
    * Returns the channel itself only when capacity is 0 or -3 and the policy is SUSPEND. Any other
    * capacity or policy wraps it in a new FlowOperator carrying those settings and the context.
    */
   public static final Converter newChannelOperator(final FusibleFlow channel, final CoroutineContext context, final int capacity, final OverflowPolicy onBufferOverflow) {
      if (capacity != 0 && capacity != -3 || onBufferOverflow != OverflowPolicy.SUSPEND) {
         return new FlowOperator(capacity, onBufferOverflow, context, channel);
      }
      return channel;
   }

   /**
    * Returns null when there is no client, when the tag is empty, or when the lookup or conversion
    * fails. Failures are logged only at debug level, because an unavailable group is treated as an
    * expected outcome here.
    */
   public static final Map getGroupMap(final CommandClient client, final String groupTag) {
      if (client == null || groupTag.length() == 0) {
         return null;
      }

      Object result;
      try {
         OutboundGroup group = client.getGroup(groupTag);
         result = groupToMap(group);
      } catch (Throwable e) {
         result = new FailureWrapper(e);
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Log.d("BoxCommandClient", "getGroup unavailable: " + error.getMessage());
         return null;
      }

      return (Map) result;
   }

   /**
    * The list is swapped for the failure wrapper if any fetch or conversion throws, so callers
    * never get a partial list: they get every group or null. A missing client logs a warning,
    * while a failure logs only at debug level.
    */
   public static final List getGroupsList(final CommandClient client) {
      if (client == null) {
         Log.w("BoxCommandClient", "getGroups: no command client (paused/down)");
         return null;
      }

      Object result;
      try {
         ArrayList groupMaps = new ArrayList();
         result = groupMaps;
         OutboundGroupIterator iter = client.getGroups();
         while (iter.hasNext()) {
            OutboundGroup group = iter.next();
            groupMaps.add(groupToMap(group));
         }
      } catch (Throwable e) {
         result = new FailureWrapper(e);
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Log.d("BoxCommandClient", "getGroups unavailable: " + error.getMessage());
         return null;
      }

      return (List) result;
   }

   /**
    * Names each set flag in a fixed order, whatever the bit order: 4 gives IMAGE_CAPTURE, 1 gives
    * PREVIEW, 2 gives VIDEO_CAPTURE. The names are joined with "|", so 7 gives
    * "IMAGE_CAPTURE|PREVIEW|VIDEO_CAPTURE", 3 gives "PREVIEW|VIDEO_CAPTURE", and 0 gives an empty
    * string.
    */
   public static String formatCaptureTypes(final int captureTypes) {
      final ArrayList names = new ArrayList();
      if ((captureTypes & 4) != 0) {
         names.add("IMAGE_CAPTURE");
      }

      if ((captureTypes & 1) != 0) {
         names.add("PREVIEW");
      }

      if ((captureTypes & 2) != 0) {
         names.add("VIDEO_CAPTURE");
      }

      final StringBuilder builder = new StringBuilder();
      final Iterator iterator = names.iterator();
      if (iterator.hasNext()) {
         while (true) {
            builder.append((CharSequence) iterator.next());
            if (!iterator.hasNext()) {
               break;
            }

            builder.append((CharSequence) "|");
         }
      }

      return builder.toString();
   }

   /**
    * Uses constant-time access for lists and sorted sets, and otherwise walks the whole iterator.
    * An empty list goes to Preconditions.throwEmptyList. For a general empty iterable, the first
    * next() call fails, because the loop does not check hasNext before it.
    */
   public static Object lastElement(final Iterable iterable) {
      if (iterable instanceof List) {
         final List list = (List) iterable;
         if (!list.isEmpty()) {
            return list.get(list.size() - 1);
         }
         Preconditions.throwEmptyList();
         return null;
      }

      if (iterable instanceof SortedSet) {
         return ((SortedSet) iterable).last();
      }

      final Iterator iterator = iterable.iterator();
      Object value;
      do {
         value = iterator.next();
      } while (iterator.hasNext());

      return value;
   }

   /**
    * Returns a Deferred for the continuation, reusing the one parked in a ReusableContinuation
    * when possible. A non-reusable continuation always gets a new Deferred in mode 1. For a
    * reusable one, the state slot is first claimed with the shared claimed marker. If a parked
    * Deferred is found it is reset and returned; otherwise a new Deferred in mode 2 is created.
    */
   public static final Deferred claimContinuation(final Continuation continuation) {
      if (!(continuation instanceof ReusableContinuation)) {
         return new Deferred(1, continuation);
      }

      ReusableContinuation reusable = (ReusableContinuation) continuation;
      NamedConstant reusableClaimed = CapabilityUtil.reusableClaimed;
      AtomicReferenceFieldUpdater updater = ReusableContinuation.stateUpdater;
      Deferred result = null;
      Deferred previous;

      // Loop over the slot's state. Null is replaced by the marker with a plain set. A parked
      // Deferred is swapped out with compare-and-set, retrying while the state is unchanged. The
      // marker or a Throwable makes the loop re-read the state until it changes. Any other value
      // throws an inconsistent-state error.
      claim:
      while (true) {
         Object state = updater.get(reusable);
         if (state == null) {
            updater.set(reusable, reusableClaimed);
            previous = null;
            break;
         }

         if (state instanceof Deferred) {
            do {
               if (updater.compareAndSet(reusable, state, reusableClaimed)) {
                  previous = (Deferred) state;
                  break claim;
               }
            } while (updater.get(reusable) == state);
            continue;
         }

         if (state != reusableClaimed && !(state instanceof Throwable)) {
            ReflectionHelper.exception("Inconsistent state ", state);
            return null;
         }
      }

      // A previous Deferred whose state is CompletedState with a non-null idempotentResume is
      // detached and replaced by a fresh one. Otherwise its decision and state fields are reset to
      // the values shown and it is returned for reuse.
      if (previous != null) {
         AtomicReferenceFieldUpdater stateUpdater = Deferred.stateUpdater;
         Object current = stateUpdater.get(previous);
         if (current instanceof CompletedState && ((CompletedState) current).idempotentResume != null) {
            previous.detachChild();
         } else {
            Deferred.decisionUpdater.set(previous, 536870911);
            stateUpdater.set(previous, ActiveState.ACTIVE);
            result = previous;
         }

         if (result != null) {
            return result;
         }
      }

      return new Deferred(2, continuation);
   }

   /**
    * Converts a URL fetch result into a camelCase map that includes each redirect hop with its own
    * header pairs. Redirect strings default to empty, while the top-level strings and numbers are
    * passed through as returned. Headers use headersToPairs, so every header is a two-string list.
    */
   public static final Map urlResultToMap(final GetURLResult getUrlResultValue) {
      final ArrayList redirects = new ArrayList();
      final GetURLRedirectIterator redirectIterator = getUrlResultValue.redirects();

      while (redirectIterator != null && redirectIterator.hasNext()) {
         final GetURLRedirect redirect = redirectIterator.next();
         if (redirect == null) {
            continue;
         }

         String link = redirect.link();
         if (link == null) {
            link = "";
         }
         final Pair linkPair = new Pair("link", link);
         Integer status = redirect.status();
         final Pair statusPair = new Pair("status", status);
         String location = redirect.location();
         if (location == null) {
            location = "";
         }
         final Pair locationPair = new Pair("location", location);
         String remoteAddr = redirect.remoteAddr();
         if (remoteAddr == null) {
            remoteAddr = "";
         }
         final Pair[] entry = new Pair[5];
         entry[0] = linkPair;
         entry[1] = statusPair;
         entry[2] = locationPair;
         entry[3] = new Pair("remoteAddr", remoteAddr);
         final ArrayList redirectHeaders = headersToPairs(redirect.headers());
         entry[4] = new Pair("headers", redirectHeaders);
         redirects.add(Maps.mapOf(entry));
      }

      final Pair[] resultPairs = new Pair[10];
      Integer httpStatus = getUrlResultValue.status();
      resultPairs[0] = new Pair("status", httpStatus);
      String content = getUrlResultValue.content();
      resultPairs[1] = new Pair("content", content);
      Boolean truncated = getUrlResultValue.truncated();
      resultPairs[2] = new Pair("truncated", truncated);
      String contentType = getUrlResultValue.contentType();
      resultPairs[3] = new Pair("contentType", contentType);
      String remoteAddr = getUrlResultValue.remoteAddr();
      resultPairs[4] = new Pair("remoteAddr", remoteAddr);
      Integer elapsedMs = getUrlResultValue.elapsedMs();
      resultPairs[5] = new Pair("elapsedMs", elapsedMs);
      final ArrayList headers = headersToPairs(getUrlResultValue.headers());
      resultPairs[6] = new Pair("headers", headers);
      Boolean headersTruncated = getUrlResultValue.headersTruncated();
      resultPairs[7] = new Pair("headersTruncated", headersTruncated);
      resultPairs[8] = new Pair("redirects", redirects);
      // This map always carries an empty error string.
      resultPairs[9] = new Pair("error", "");
      return Maps.mapOf(resultPairs);
   }

   /**
    * Reads back a loosely typed value as a list of [key, value] string pairs. Anything that is not
    * a List gives the shared empty list. In each inner list, non-string items are dropped first,
    * and only lists left with exactly two strings are kept. So ["a", 1, "b"] becomes ["a", "b"],
    * while ["a"] or a non-list element is skipped.
    */
   public static final List nestedStringLists(final Object taken) {
      final Iterable outer = taken instanceof List ? (List) taken : null;
      if (outer == null) {
         return EmptyList.INSTANCE;
      }

      final ArrayList result = new ArrayList();
      for (Object element : outer) {
         final Iterable inner = element instanceof List ? (List) element : null;
         ArrayList strings;
         if (inner != null) {
            strings = new ArrayList();
            for (Object item : inner) {
               if (item instanceof String) {
                  strings.add(item);
               }
            }
         } else {
            strings = null;
         }

         if (strings == null || strings.size() != 2) {
            strings = null;
         }

         if (strings != null) {
            result.add(strings);
         }
      }

      return result;
   }
    /** Logs message with error at error level under tag. */
    public static void error(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
    /** Logs message at warning level under tag. */
    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
