/*
 * Stands in for the gomobile binding's Libbox, the package-level functions of the Go core. Loading
 * it loads the JNI library (through go.Seq). The config tools (checkConfig, formatConfig,
 * inspectRuleSet) work on what they are given; setup records the process options for the service
 * that a CommandServer later runs.
 */
package io.nekohasekai.libbox;

import go.Seq;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class Libbox {
    static {
        Seq.touch();
    }

    /** Streams a CommandClient can ask for with CommandClientOptions.addCommand. */
    public static final int CommandLog = 0;
    public static final int CommandStatus = 1;
    public static final int CommandGroup = 2;
    public static final int CommandConnections = 4;
    public static final int CommandOutbounds = 5;
    public static final int CommandDNSQuery = 6;

    public static final int LogLevelInfo = 4;
    public static final int LogLevelDebug = 5;

    /** ConnectionTestStage.result values. */
    public static final int StageResultRunning = 0;
    public static final int StageResultOK = 1;
    public static final int StageResultFailed = 2;

    /** NAT mapping and filtering behaviours (RFC 4787) found by a STUN test. */
    public static final int NATUnknown = 0;
    public static final int NATEndpointIndependent = 1;
    public static final int NATAddressDependent = 2;
    public static final int NATAddressAndPortDependent = 3;

    public static final int STUNPhaseBinding = 1;
    public static final int STUNPhaseMapping = 2;
    public static final int STUNPhaseFiltering = 3;
    public static final int STUNPhaseDone = 4;

    public static final int NetworkQualityPhaseIdle = 0;
    public static final int NetworkQualityPhaseDownload = 1;
    public static final int NetworkQualityPhaseUpload = 2;
    public static final int NetworkQualityPhaseDone = 3;

    public static final int AccuracyLow = 0;
    public static final int AccuracyMedium = 1;
    public static final int AccuracyHigh = 2;

    static volatile boolean quicGSODisabled;
    static volatile boolean quicECNDisabled;

    private Libbox() {
    }

    /** Does nothing; calling it makes sure the library has been loaded. */
    public static void touch() {
    }

    public static void setup(SetupOptions options) {
        if (options.basePath != null && !options.basePath.isEmpty()) {
            new File(options.basePath).mkdirs();
        }
        if (options.tempPath != null && !options.tempPath.isEmpty()) {
            new File(options.tempPath).mkdirs();
        }
        Core.setup = options;
    }

    public static void setQuicGSODisabled(boolean disabled) {
        quicGSODisabled = disabled;
    }

    public static void setQuicECNDisabled(boolean disabled) {
        quicECNDisabled = disabled;
    }

    /** Changes the memory limit (bytes) of a core that is already set up. */
    public static void setMemoryLimit(long bytes) {
        SetupOptions options = Core.setup;
        if (options != null) {
            options.setOomMemoryLimit(bytes);
        }
    }

    public static String version() {
        return "1.0.0-stand-in";
    }

    /** Throws with the reason when the config would not start. */
    public static void checkConfig(String configContent) {
        CoreConfig.parse(configContent);
    }

    /** The config re-indented; throws when it is not JSON. */
    public static StringBox formatConfig(String configContent) {
        StringBox box = new StringBox();
        try {
            box.value = new JSONObject(configContent).toString(2);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("decode config: " + e.getMessage(), e);
        }
        return box;
    }

    /**
     * Describes a rule-set file as JSON: its format and version, how many rules it holds, and the
     * first limit rules. Only source (JSON) rule sets can be read by the stand-in.
     */
    public static StringBox inspectRuleSet(String path, int limit) throws Exception {
        File f = new File(path);
        if (!f.isFile()) {
            throw new java.io.FileNotFoundException("open " + path + ": no such file");
        }
        byte[] data = Files.readAllBytes(f.toPath());
        if (data.length >= 3 && data[0] == 'S' && data[1] == 'R' && data[2] == 'S') {
            throw new UnsupportedOperationException("binary rule-set not supported by the stand-in core");
        }
        JSONObject src = new JSONObject(new String(data, StandardCharsets.UTF_8));
        JSONArray rules = src.optJSONArray("rules");
        int total = rules == null ? 0 : rules.length();
        JSONArray shown = new JSONArray();
        for (int i = 0; i < total && i < Math.max(0, limit); i++) {
            shown.put(rules.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("path", path);
        out.put("format", "source");
        out.put("version", src.optInt("version", 1));
        out.put("rules_total", total);
        out.put("rules", shown);
        out.put("truncated", shown.length() < total);
        StringBox box = new StringBox();
        box.value = out.toString();
        return box;
    }

    public static ConnectionTestRequest newConnectionTestRequest() {
        return new ConnectionTestRequest();
    }

    public static PProfServer newPProfServer(int port) {
        return new PProfServer(port);
    }

    public static OpenConnectFormValues newOpenConnectFormValues() {
        return new OpenConnectFormValues();
    }

    public static OpenConnectAuthFormResponse newOpenConnectAuthFormResponse(OpenConnectFormValues values) {
        return new OpenConnectAuthFormResponse(values);
    }
}
