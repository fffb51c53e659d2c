/*
 * Gathers records of why this app's processes ended and lets the running process leave a short
 * state summary that later shows up in those records. One path reads a JSON journal file and the
 * system's exit reasons for processes ending in ":bg". It merges them without duplicates into at
 * most 20 sorted entries, then flattens each into a plain map. A second path reports every recent
 * exit of the package, adding memory figures and, for crashes and ANRs, the trace text. Below API
 * 30, or when reading fails, results come back as empty lists rather than errors.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Unit;

/**
 * Reads why this app's processes exited, from ApplicationExitInfo (API 30+)
 * and from a persisted journal file.
 */
public final class ProcessExitInfoReader {

    /**
     * Shared instance of a class whose methods are all static and which has no fields, so it
     * carries no state.
     */
    public static final ProcessExitInfoReader INSTANCE = new ProcessExitInfoReader();

    /**
     * Bounds the list that mergeAndTrim returns. Raising it keeps more history in every merged
     * result.
     */
    private static final int MAX_EXITS = 20;

    /** Entries of bg_exit_journal.json; empty list on any failure. */
    public static List<JSONObject> readJournal(Context context) {
        Object obj;
        try {
            // Any throwable from reading the file or parsing it lands in the catch below. A bad
            // journal therefore costs the whole journal but never fails the caller.
            final JSONArray arr = new JSONArray(FileText.readText(new File(context.getFilesDir(), "bg_exit_journal.json")));
            final IntRange indices = AppLog.intRange(0, arr.length());
            final ArrayList entries = new ArrayList(CollectionUtils.collectionSizeOrDefault(indices, 10));
            final Iterator it = indices.iterator();
            while (it.hasNext()) {
                // getJSONObject throws if any element is not an object, which also discards the
                // whole journal through the catch.
                entries.add(arr.getJSONObject((Integer) it.next()));
            }
            obj = entries;
        } catch (final Throwable th) {
            obj = new FailureWrapper(th);
        }
        // A caught failure is signalled by a FailureWrapper and swapped here for the shared empty
        // list.
        return (List) (obj instanceof FailureWrapper ? EmptyList.INSTANCE : obj);
    }

    /** Empty list on API < 30. */
    public static List<JSONObject> getBackgroundExitInfos(Context context) throws JSONException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return EmptyList.INSTANCE;
        }

        // Keep only exits of the :bg process.
        final List<ApplicationExitInfo> all = getHistoricalExitReasons(context);
        final ArrayList bgExits = new ArrayList();
        for (final Object element : all) {
            final String processName = ((ApplicationExitInfo) element).getProcessName();
            // A null process name is skipped, as is any name not ending in ":bg", such as the main
            // process.
            if (processName != null && processName.endsWith(":bg")) {
                bgExits.add(element);
            }
        }

        // Drop exits whose state summary starts with "self:".
        final ArrayList unplanned = new ArrayList();
        for (final Object element2 : bgExits) {
            final String stateSummary = readStateSummary((ApplicationExitInfo) element2);
            // Exits with no stored summary are kept, because a null summary passes this test.
            if (stateSummary == null || !Strings.startsWith(stateSummary, "self:", false)) {
                unplanned.add(element2);
            }
        }
        final ArrayList records = new ArrayList(CollectionUtils.collectionSizeOrDefault(unplanned, 10));
        final Iterator iterator = unplanned.iterator();
        while (iterator.hasNext()) {
            final ApplicationExitInfo info = (ApplicationExitInfo) iterator.next();
            // JSONObject.NULL keeps the summary and description keys present when they are absent,
            // because org.json drops a key that is put with plain null.
            records.add(new JSONObject()
                    .put("timestamp", info.getTimestamp())
                    .put("process", info.getProcessName())
                    .put("pid", info.getPid())
                    .put("reason", exitReasonName(info.getReason()))
                    .put("status", info.getStatus())
                    .put("summary", (Object) (readStateSummary(info) != null ? readStateSummary(info) : JSONObject.NULL))
                    .put("description", (Object) (info.getDescription() != null ? info.getDescription() : JSONObject.NULL))
                    .put("importance", info.getImportance()));
        }
        return records;
    }

    /**
     * Stores at most 128 bytes of {@code summary} as this process's state
     * summary (API 30+); a failure is logged.
     */
    public static void setProcessStateSummary(Context context, String summary) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        Object result;
        try {
            // If getSystemService returns null, the getClass call throws NullPointerException,
            // which the catch turns into a logged failure.
            final Object systemService = context.getSystemService("activity");
            systemService.getClass();
            final ActivityManager am = (ActivityManager) systemService;
            final byte[] bytes = summary.getBytes(StandardCharsets.UTF_8);
            bytes.getClass();
            // The copy length is the smaller of the UTF-8 byte count and 128. With one byte per
            // character, a 200-character summary is cut to 128 bytes and a 10-character one keeps
            // all 10.
            am.setProcessStateSummary(Arrays.copyOf(bytes, Math.min(bytes.length, 128)));
            result = Unit.INSTANCE;
        } catch (final Throwable th) {
            result = new FailureWrapper(th);
        }
        // Only a failure is logged. A successful call returns with nothing logged.
        final Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            Logger.log("setProcessStateSummary failed: ", error.getMessage(), "ExitMarks");
        }
    }

    /**
     * Merges the journal and exit-info lists, drops duplicate timestamp:pid
     * entries (the first copy wins), sorts them and keeps the last 20.
     */
    public static List<JSONObject> mergeAndTrim(List<JSONObject> journal, List<JSONObject> processExit) {
        final HashSet hashSet = new HashSet();
        final ArrayList combined = Lists.plus(journal, processExit);
        final ArrayList unique = new ArrayList();
        for (final Object element : combined) {
            // The key joins timestamp and pid, for example "1000:42". Missing fields read as 0, so
            // entries lacking both collapse into one. Journal entries come first in the combined
            // list, so a journal entry beats an exit-info entry with the same key.
            if (hashSet.add(((JSONObject) element).optLong("timestamp") + ":" + ((JSONObject) element).optInt("pid"))) {
                unique.add(element);
            }
        }
        // The order comes from SelectorComparator(1), and the trimming below keeps the tail of
        // that order.
        final List sorted = Lists.sortedWith(unique, new SelectorComparator(1));
        final int size = sorted.size();
        // With 20 or fewer entries nothing is cut, and the sorted list is returned whole.
        if (MAX_EXITS >= size) {
            return Lists.toList(sorted);
        }
        final ArrayList kept = new ArrayList(MAX_EXITS);
        if (sorted instanceof RandomAccess) {
            // With 25 sorted entries, this copies indices 5 through 24, which are the last 20.
            for (int i2 = size - MAX_EXITS; i2 < size; i2++) {
                kept.add(sorted.get(i2));
            }
        } else {
            // A list without fast indexed access is read once, by an iterator placed at the first
            // kept element, instead of by repeated get calls.
            final Iterator listIterator = sorted.listIterator(size - MAX_EXITS);
            while (listIterator.hasNext()) {
                kept.add(listIterator.next());
            }
        }
        return kept;
    }

    /**
     * Merged exit records, one map per record with JSON nulls turned into null;
     * empty list on any failure.
     */
    public static List<Map<String, Object>> readExitMarksAsMaps(Context context) {
        Object obj;
        try {
            // A JSONException from getBackgroundExitInfos, or any other failure, empties the whole
            // result rather than returning part of it.
            final List<JSONObject> merged = mergeAndTrim(readJournal(context), getBackgroundExitInfos(context));
            final ArrayList maps = new ArrayList(CollectionUtils.collectionSizeOrDefault(merged, 10));
            for (final JSONObject json : merged) {
                final Iterator<String> it = json.keys();
                it.getClass();
                final Sequence keySequence = SequenceUtil.asSequence(it);
                // LinkedHashMap keeps each record's keys in the order json.keys() yields them.
                final LinkedHashMap record = new LinkedHashMap();
                final Iterator keyIterator = keySequence.iterator();
                while (keyIterator.hasNext()) {
                    Object next = keyIterator.next();
                    String key = (String) next;
                    Object value = json.get(key);
                    // JSONObject.NULL values, such as the missing summaries written by
                    // getBackgroundExitInfos, become Java null so that callers see no JSON types.
                    if (PluginHelpers.equalsNullable(value, JSONObject.NULL)) {
                        value = null;
                    }
                    record.put(key, value);
                }
                maps.add(record);
            }
            obj = maps;
        } catch (final Throwable th) {
            obj = new FailureWrapper(th);
        }
        return (List) (obj instanceof FailureWrapper ? EmptyList.INSTANCE : obj);
    }

    public static List<Map<String, Object>> buildExitInfoRecords(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return EmptyList.INSTANCE;
        }

        final List<ApplicationExitInfo> historicalEntries = getHistoricalExitReasons(context);
        final ArrayList records = new ArrayList(CollectionUtils.collectionSizeOrDefault(historicalEntries, 10));
        for (final ApplicationExitInfo info : historicalEntries) {
            // For REASON_CRASH (4), REASON_CRASH_NATIVE (5), or REASON_ANR (6), attempt to read traces
            final boolean isCrash = info.getReason() == ApplicationExitInfo.REASON_CRASH || info.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE || info.getReason() == ApplicationExitInfo.REASON_ANR;
            String traceText = null;
            if (isCrash) {
                Object result;
                try {
                    // If getTraceInputStream throws or returns null, traceText stays null and the
                    // record is still added.
                    final InputStream traceIs = info.getTraceInputStream();
                    if (traceIs != null) {
                        final InputStream inputStream = traceIs;
                        try {
                            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            // The whole trace is read as text through an 8192-character buffer.
                            // After a successful read the stream is closed below; on failure,
                            // closeFinally closes it before the error reaches the outer catch.
                            result = CacheDb.readText(new BufferedReader(inputStreamReader, 8192));
                        } catch (final Throwable th2) {
                            try {
                                throw th2;
                            } catch (final Throwable th3) {
                                BoxServiceHolder.closeFinally(inputStream, th2);
                                throw th3;
                            }
                        }
                        inputStream.close();
                    } else {
                        result = null; // no trace stream on this process
                    }
                } catch (final Throwable th) {
                    result = new FailureWrapper(th); // trace not available
                }
                if (!(result instanceof FailureWrapper)) {
                    traceText = (String) result;
                }
            }

            // Unlike getBackgroundExitInfos, this covers every process of the package, adds pss,
            // rss and trace, and holds plain null for missing values.
            records.add(Maps.mapOf(
                new Pair("timestamp", info.getTimestamp()),
                new Pair("process", info.getProcessName()),
                new Pair("pid", info.getPid()),
                new Pair("reason", exitReasonName(info.getReason())),
                new Pair("status", info.getStatus()),
                new Pair("summary", readStateSummary(info)),
                new Pair("description", info.getDescription()),
                new Pair("importance", info.getImportance()),
                new Pair("pss", info.getPss()),
                new Pair("rss", info.getRss()),
                new Pair("trace", traceText)));
        }
        return records;
    }

    /** Empty list below API 30, without an ActivityManager, or when the call fails. */
    public static List<ApplicationExitInfo> getHistoricalExitReasons(Context context) {
        Object obj;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            obj = EmptyList.INSTANCE;
        } else {
            final Object systemService = context.getSystemService("activity");
            // A service of any other type, or null, is treated as having no ActivityManager.
            final ActivityManager am = (ActivityManager) (systemService instanceof ActivityManager ? systemService : null);
            if (am != null) {
                try {
                    // Asks for exits of this package with pid 0, which covers every pid, and for
                    // at most 16 entries.
                    obj = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 16);
                } catch (final Throwable th) {
                    obj = new FailureWrapper(th);
                }
                // A failure is logged under the ExitMarks tag and replaced by an empty list.
                final Throwable error = Result.exceptionOrNull(obj);
                if (error != null) {
                    Logger.log("getHistoricalProcessExitReasons failed: ", error.getMessage(), "ExitMarks");
                    obj = EmptyList.INSTANCE;
                }
            } else {
                obj = EmptyList.INSTANCE;
            }
        }
        return (List) obj;
    }

    public static String exitReasonName(int reason) {
        return switch (reason) {
            case ApplicationExitInfo.REASON_UNKNOWN -> "UNKNOWN";
            case ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF";
            case ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED";
            case ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY";
            case ApplicationExitInfo.REASON_CRASH -> "CRASH";
            case ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_ANR -> "ANR";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_OTHER -> "OTHER";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "PACKAGE_UPDATED";
            // Any reason code not listed above still gets a label, built by Formats.concat from
            // the raw number and "CODE_".
            default -> Formats.concatInt(reason, "CODE_");
        };
    }

    /** Decodes the process state summary, or null when it is absent or empty. */
    public static String readStateSummary(ApplicationExitInfo info) {
        final byte[] raw = info.getProcessStateSummary();
        if (raw == null || raw.length == 0) return null;
        // Decoded with StandardCharsets.UTF_8, the same charset setProcessStateSummary encodes
        // with, so a stored summary reads back as it was written.
        return new String(raw, StandardCharsets.UTF_8);
    }
}
