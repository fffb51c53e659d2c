/*
 * The config tools as the UI calls them through BgControlProvider in :bg: checkConfig accepts a
 * config the core would start and answers the core's reason for one it refuses; formatConfig
 * re-indents a config and answers null for blank or broken text; inspectRuleSet describes a
 * source rule-set file up to the limit and answers the error for a missing file; getCoreVersion
 * asks the core and keeps the answer, keyed to the package's update time, for calls made before
 * the core is set up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.zallabex.lxbox.BgTestHost;
import com.zallabex.lxbox.ProcessShadow;
import com.zallabex.lxbox.Start;
import com.zallabex.lxbox.vpn.BgControlProvider;
import com.zallabex.lxbox.vpn.BoxApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ProcessShadow.class)
public class ConfigToolsTest {
    final Application app = BgTestHost.heldBgApp();
    final BgControlProvider provider = BgTestHost.provider(app);

    Object call(String method, JSONObject args) throws Exception {
        return Start.callProvider(provider, app, method, args == null ? "" : args.toString());
    }

    static JSONObject args(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void checkConfigAcceptsAndRefuses() throws Exception {
        String good = "{\"outbounds\":[{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\"]},"
                + "{\"type\":\"direct\",\"tag\":\"direct\"}],\"route\":{\"final\":\"proxy\"}}";
        assertEquals(Boolean.TRUE, ((Map) call("checkConfig", args("config", good))).get("ok"));

        Map refused = (Map) call("checkConfig", args("config", good.replace("\"final\":\"proxy\"", "\"final\":\"nowhere\"")));
        assertEquals(Boolean.FALSE, refused.get("ok"));
        assertTrue((String) refused.get("error"), ((String) refused.get("error")).contains("outbound not found: nowhere"));

        // No config at all is refused too, with the core's reason.
        Map empty = (Map) call("checkConfig", null);
        assertEquals(Boolean.FALSE, empty.get("ok"));
        assertEquals("empty config", empty.get("error"));
    }

    @Test
    public void formatConfigIndentsOrAnswersNull() throws Exception {
        assertEquals("{\n  \"log\": {\n    \"level\": \"warn\"\n  }\n}",
                call("formatConfig", args("config", "{\"log\":{\"level\":\"warn\"}}")));
        assertNull(call("formatConfig", args("config", "  ")));
        assertNull(call("formatConfig", args("config", "{not json")));
    }

    @Test
    public void inspectRuleSetDescribesUpToTheLimit() throws Exception {
        File file = new File(app.getFilesDir(), "ads.json");
        Files.write(file.toPath(), ("{\"version\":2,\"rules\":[{\"domain\":[\"a.example\"]},"
                + "{\"domain\":[\"b.example\"]},{\"domain_suffix\":[\".c.example\"]}]}").getBytes(StandardCharsets.UTF_8));

        Map answer = (Map) call("inspectRuleSet", args("path", file.getPath()).put("limit", 2));
        assertEquals(Boolean.TRUE, answer.get("ok"));
        JSONObject json = new JSONObject((String) answer.get("json"));
        assertEquals(2, json.getInt("version"));
        assertEquals(3, json.getInt("rules_total"));
        assertEquals(2, json.getJSONArray("rules").length());
        assertTrue(json.getBoolean("truncated"));

        // Without a limit, 100 rules are shown: all three.
        json = new JSONObject((String) ((Map) call("inspectRuleSet", args("path", file.getPath()))).get("json"));
        assertEquals(3, json.getJSONArray("rules").length());

        Map missing = (Map) call("inspectRuleSet", args("path", new File(app.getFilesDir(), "none.json").getPath()));
        assertEquals(Boolean.FALSE, missing.get("ok"));
        assertTrue((String) missing.get("error"), ((String) missing.get("error")).contains("no such file"));
    }

    @Test
    public void getCoreVersionAsksTheCoreAndKeepsTheAnswer() throws Exception {
        long updated = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).lastUpdateTime;
        SharedPreferences prefs = NativeCacheStore.instance.getPrefs(app);
        // Before the core is set up, a version kept for this install is answered without it.
        BoxApplication.coreReady = false;
        prefs.edit().putLong("core_version_stamp", updated).putString("core_version", "0.9-kept").commit();
        assertEquals("0.9-kept", call("getCoreVersion", null));

        // After an update the kept version no longer counts: the core is asked, and its answer kept.
        prefs.edit().putLong("core_version_stamp", updated - 1).commit();
        String version = (String) call("getCoreVersion", null);
        assertEquals(io.nekohasekai.libbox.Libbox.version(), version);
        assertTrue(BoxApplication.coreReady);
        assertEquals(updated, prefs.getLong("core_version_stamp", -1L));
        assertEquals(version, prefs.getString("core_version", null));
    }
}
