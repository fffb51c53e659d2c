/*
 * Part of the stand-in for the Go core: a config JSON that the app hands over, read with org.json
 * and checked the way the core refuses a config (unknown references, duplicate tags, missing
 * types). It answers what the config declares: outbounds and endpoints by tag, selector and urltest
 * groups, DNS servers, route and DNS rules, rule sets and the final outbound.
 */
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CoreConfig {
    final String text;
    final JSONObject root;
    /** Outbounds and endpoints by tag, in declaration order. */
    final Map<String, JSONObject> outbounds = new LinkedHashMap<>();
    final Map<String, Boolean> isEndpoint = new LinkedHashMap<>();
    final Map<String, JSONObject> dnsServers = new LinkedHashMap<>();
    final Map<String, JSONObject> ruleSets = new LinkedHashMap<>();
    final List<JSONObject> routeRules = new ArrayList<>();
    final List<JSONObject> dnsRules = new ArrayList<>();
    final String finalOutbound;

    private CoreConfig(String text) throws JSONException {
        this.text = text;
        this.root = new JSONObject(text);
        addAll("outbounds", false);
        addAll("endpoints", true);
        JSONObject dns = root.optJSONObject("dns");
        JSONArray servers = dns == null ? null : dns.optJSONArray("servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONObject s = servers.getJSONObject(i);
            String tag = s.optString("tag", "");
            if (tag.isEmpty()) {
                throw new JSONException("dns.servers[" + i + "]: missing tag");
            }
            if (dnsServers.put(tag, s) != null) {
                throw new JSONException("dns.servers[" + i + "]: duplicate tag: " + tag);
            }
        }
        JSONArray rules = dns == null ? null : dns.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject r = rules.getJSONObject(i);
            String server = r.optString("server", "");
            if (!server.isEmpty() && !dnsServers.containsKey(server)) {
                throw new JSONException("dns.rules[" + i + "]: dns server not found: " + server);
            }
            dnsRules.add(r);
        }
        JSONObject route = root.optJSONObject("route");
        JSONArray sets = route == null ? null : route.optJSONArray("rule_set");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            JSONObject s = sets.getJSONObject(i);
            String tag = s.optString("tag", "");
            if (tag.isEmpty() || ruleSets.put(tag, s) != null) {
                throw new JSONException("route.rule_set[" + i + "]: missing or duplicate tag: " + tag);
            }
        }
        JSONArray rr = route == null ? null : route.optJSONArray("rules");
        for (int i = 0; rr != null && i < rr.length(); i++) {
            JSONObject r = rr.getJSONObject(i);
            String action = r.optString("action", "route");
            String out = r.optString("outbound", "");
            if (action.equals("route") && !outbounds.containsKey(out)) {
                throw new JSONException("route.rules[" + i + "]: outbound not found: " + out);
            }
            for (String set : strings(r.opt("rule_set"))) {
                if (!ruleSets.containsKey(set)) {
                    throw new JSONException("route.rules[" + i + "]: rule-set not found: " + set);
                }
            }
            routeRules.add(r);
        }
        String fin = route == null ? "" : route.optString("final", "");
        if (!fin.isEmpty() && !outbounds.containsKey(fin)) {
            throw new JSONException("route.final: outbound not found: " + fin);
        }
        // Without a final outbound, connections that match no rule take the first outbound.
        this.finalOutbound = !fin.isEmpty() ? fin : outbounds.isEmpty() ? "" : outbounds.keySet().iterator().next();
        for (Map.Entry<String, JSONObject> e : outbounds.entrySet()) {
            if (!isGroup(e.getKey())) {
                continue;
            }
            List<String> members = members(e.getKey());
            if (members.isEmpty()) {
                throw new JSONException("outbound/" + type(e.getKey()) + "[" + e.getKey() + "]: missing outbounds");
            }
            for (String m : members) {
                if (!outbounds.containsKey(m)) {
                    throw new JSONException("outbound/" + type(e.getKey()) + "[" + e.getKey() + "]: outbound not found: " + m);
                }
            }
            String def = e.getValue().optString("default", "");
            if (!def.isEmpty() && !members.contains(def)) {
                throw new JSONException("outbound/selector[" + e.getKey() + "]: default outbound not found: " + def);
            }
        }
    }

    private void addAll(String key, boolean endpoint) throws JSONException {
        JSONArray arr = root.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            String type = o.optString("type", "");
            String tag = o.optString("tag", "");
            if (type.isEmpty()) {
                throw new JSONException(key + "[" + i + "]: missing type");
            }
            if (tag.isEmpty()) {
                throw new JSONException(key + "[" + i + "]: missing tag");
            }
            if (outbounds.put(tag, o) != null) {
                throw new JSONException(key + "[" + i + "]: duplicate outbound/endpoint tag: " + tag);
            }
            isEndpoint.put(tag, endpoint);
        }
    }

    /** Reads and checks a config; an invalid one throws with the reason. */
    static CoreConfig parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("empty config");
        }
        try {
            return new CoreConfig(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("decode config: " + e.getMessage(), e);
        }
    }

    /** A string or an array of strings, as the config writes list options. */
    static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                out.add(a.optString(i, ""));
            }
        } else if (v instanceof String) {
            out.add((String) v);
        }
        return out;
    }

    String type(String tag) {
        JSONObject o = outbounds.get(tag);
        return o == null ? "" : o.optString("type", "");
    }

    boolean isGroup(String tag) {
        String t = type(tag);
        return t.equals("selector") || t.equals("urltest");
    }

    List<String> members(String group) {
        JSONObject o = outbounds.get(group);
        return o == null ? new ArrayList<>() : strings(o.opt("outbounds"));
    }

    /** Go-style durations as the config writes them ("30s", "3m", "1h30m"), in seconds. */
    static long seconds(String d, long fallback) {
        if (d == null || d.isEmpty()) {
            return fallback;
        }
        long total = 0;
        long num = 0;
        boolean any = false;
        // Unlike Go's time.ParseDuration, a fraction such as "1.5h", the units "ns" and "us", and
        // a sign all give the fallback here. A bare number such as "30" gives 0 rather than an
        // error. Milliseconds are dropped rather than added up: "1500ms" gives 0, not one and a
        // half seconds, and "1m500ms" gives 60.
        for (int i = 0; i < d.length(); i++) {
            char c = d.charAt(i);
            if (Character.isDigit(c)) {
                num = num * 10 + (c - '0');
                any = true;
            } else if (c == 'h') {
                total += num * 3600;
                num = 0;
            } else if (c == 'm' && (i + 1 >= d.length() || d.charAt(i + 1) != 's')) {
                total += num * 60;
                num = 0;
            } else if (c == 's') {
                total += num;
                num = 0;
            } else if (c == 'm') {
                // "ms": below a second
                num = 0;
                i++;
            } else {
                return fallback;
            }
        }
        return any ? total : fallback;
    }

    /** The JSON of one outbound or endpoint, indented. */
    String outboundJson(String tag) {
        JSONObject o = outbounds.get(tag);
        if (o == null) {
            throw new IllegalArgumentException("outbound not found: " + tag);
        }
        try {
            return o.toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
