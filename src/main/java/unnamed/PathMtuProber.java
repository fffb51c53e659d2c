/*
 * Path MTU probing for the diagnostics screen. probe sends one ICMP echo of the given total size
 * with "don't fragment" set (through the system ping tool) and reports whether it came back;
 * the UI steps the size to find the largest packet the path carries. resolve turns a host name
 * into its addresses and network describes the active network, whose MTU is the upper bound.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathMtuProber {
    public static final PathMtuProber instance = new PathMtuProber();

    private static final Pattern RTT = Pattern.compile("time[=<]([0-9.]+) ?ms");

    private PathMtuProber() {
    }

    /**
     * Sends one echo of size bytes in total (IP and ICMP headers included) to ip with fragmentation
     * forbidden, waiting up to timeoutMs. The reply map carries seq back, so the caller can drop
     * answers of older probes: {seq, size, ok, rtt_ms, error}.
     */
    public Map probe(int size, int timeoutMs, int seq, String ip) {
        LinkedHashMap result = new LinkedHashMap();
        result.put("seq", seq);
        result.put("size", size);
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (Exception e) {
            result.put("ok", false);
            result.put("error", "bad address");
            return result;
        }
        boolean v6 = address instanceof Inet6Address;
        // IPv4 header 20 bytes, IPv6 40, ICMP header 8: the rest is the payload ping is given.
        int payload = size - (v6 ? 48 : 28);
        if (payload < 0) {
            result.put("ok", false);
            result.put("error", "size too small");
            return result;
        }
        int waitSeconds = Math.max(1, (timeoutMs + 999) / 1000);
        List<String> command = new ArrayList<>();
        command.add(v6 ? "ping6" : "ping");
        command.add("-c");
        command.add("1");
        command.add("-M");
        command.add("do");
        command.add("-s");
        command.add(String.valueOf(payload));
        command.add("-W");
        command.add(String.valueOf(waitSeconds));
        command.add(address.getHostAddress());
        long started = SystemClock.elapsedRealtime();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            if (!process.waitFor(timeoutMs + 2000L, TimeUnit.MILLISECONDS)) {
                process.destroy();
            }
            String text = output.toString();
            Matcher matcher = RTT.matcher(text);
            if (process.exitValue() == 0 && matcher.find()) {
                result.put("ok", true);
                result.put("rtt_ms", Double.parseDouble(matcher.group(1)));
                result.put("error", "");
            } else {
                result.put("ok", false);
                // "Message too long" / "frag needed" means a hop's MTU is below size.
                String lower = text.toLowerCase();
                if (lower.contains("too long") || lower.contains("frag needed") || lower.contains("mtu")) {
                    result.put("error", "too_big");
                } else {
                    result.put("error", "timeout");
                }
            }
        } catch (Exception e) {
            result.put("ok", false);
            String message = e.getMessage();
            result.put("error", message != null ? message : e.getClass().getSimpleName());
        }
        result.put("elapsed_ms", SystemClock.elapsedRealtime() - started);
        return result;
    }

    /** The addresses of host, IPv4 first: {host, addresses: [..]} or {host, error}. */
    public static Map resolve(String host) {
        LinkedHashMap result = new LinkedHashMap();
        result.put("host", host);
        try {
            ArrayList v4 = new ArrayList();
            ArrayList v6 = new ArrayList();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
            }
            v4.addAll(v6);
            result.put("addresses", v4);
        } catch (Exception e) {
            String message = e.getMessage();
            result.put("error", message != null ? message : e.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * The active network: {available, interface, mtu (0 when the platform does not say), vpn,
     * transport ("wifi", "cellular", "ethernet", "vpn" or "other")}.
     */
    public static Map network() {
        LinkedHashMap result = new LinkedHashMap();
        ConnectivityManager manager = (ConnectivityManager) AppContextUtils.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager != null ? manager.getActiveNetwork() : null;
        if (network == null) {
            result.put("available", false);
            return result;
        }
        result.put("available", true);
        LinkProperties properties = manager.getLinkProperties(network);
        result.put("interface", properties != null && properties.getInterfaceName() != null ? properties.getInterfaceName() : "");
        result.put("mtu", properties != null ? properties.getMtu() : 0);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        String transport = "other";
        boolean vpn = false;
        if (capabilities != null) {
            vpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            if (vpn) {
                transport = "vpn";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                transport = "wifi";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transport = "cellular";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                transport = "ethernet";
            }
        }
        result.put("vpn", vpn);
        result.put("transport", transport);
        return result;
    }
}
