/*
 * Stands in for the gomobile binding's PProfServer (made by Libbox.newPProfServer): an HTTP server
 * on 127.0.0.1:port answering /debug/pprof/ requests with this process's profiles in text form:
 * goroutine (a dump of every thread's stack), heap and allocs (memory figures), profile?seconds=N
 * (the running threads' stacks sampled every 10 ms for N seconds, 10 without it, by count),
 * threadcreate (the live threads), block and mutex (each thread's waits and monitor contentions
 * as the JVM counts them), and the index. start() fails when the port is taken.
 */
package io.nekohasekai.libbox;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class PProfServer {
    private final int port;
    private volatile ServerSocket socket;

    PProfServer(int port) {
        this.port = port;
    }

    public void start() throws Exception {
        ServerSocket s = new ServerSocket();
        try {
            s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (Exception e) {
            s.close();
            throw new java.net.BindException("listen tcp 127.0.0.1:" + port + ": " + e.getMessage());
        }
        socket = s;
        java.lang.management.ThreadMXBean mx = java.lang.management.ManagementFactory.getThreadMXBean();
        if (mx.isThreadContentionMonitoringSupported()) {
            // Without it the JVM counts waits and contentions but not their time.
            mx.setThreadContentionMonitoringEnabled(true);
        }
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try (Socket c = s.accept()) {
                    serve(c);
                } catch (Exception ignored) {
                }
            }
        }, "libbox-pprof");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws Exception {
        ServerSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    private static void serve(Socket c) throws Exception {
        c.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        String path = line == null ? "" : line.split(" ").length > 1 ? line.split(" ")[1] : "";
        while (line != null && !line.isEmpty()) {
            line = in.readLine();
        }
        int q = path.indexOf('?');
        String query = q >= 0 ? path.substring(q + 1) : "";
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String name = path.startsWith("/debug/pprof") ? path.substring("/debug/pprof".length()).replaceAll("^/+", "") : null;
        String body;
        int status = 200;
        if (name == null) {
            status = 404;
            body = "404 page not found\n";
        } else if (name.isEmpty()) {
            // Go's net/http/pprof index, which the real server serves, is an HTML page that links
            // each profile with its count; this stub sends a bare text list of names.
            body = "/debug/pprof/\n\nprofiles:\ngoroutine\nheap\nallocs\nprofile\nthreadcreate\nblock\nmutex\n";
        } else if (name.equals("goroutine")) {
            // Go's goroutine endpoint returns a protobuf profile unless debug is given; this stub
            // always writes a text dump of the JVM threads.
            StringBuilder sb = new StringBuilder();
            Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
            sb.append("goroutine profile: total ").append(all.size()).append('\n');
            for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
                sb.append("\n").append(e.getKey().getName()).append(" [").append(e.getKey().getState()).append("]:\n");
                for (StackTraceElement el : e.getValue()) {
                    sb.append("\t").append(el).append('\n');
                }
            }
            body = sb.toString();
        } else if (name.equals("heap") || name.equals("allocs")) {
            Runtime rt = Runtime.getRuntime();
            // Go's heap and allocs endpoints return allocation profiles sampled by call stack, in
            // protobuf unless debug is given; this stub gives only four whole-heap totals from
            // Runtime.
            body = "heap profile:\n# HeapAlloc = " + (rt.totalMemory() - rt.freeMemory())
                    + "\n# HeapSys = " + rt.totalMemory() + "\n# HeapIdle = " + rt.freeMemory()
                    + "\n# Sys = " + rt.maxMemory() + "\n";
        } else if (name.equals("profile")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(^|&)seconds=(\\d+)").matcher(query);
            // Go's profile endpoint defaults to 30 seconds and returns a binary protobuf CPU
            // profile; this stub defaults to 10 and writes counts of sampled JVM stacks as text.
            long seconds = m.find() ? Long.parseLong(m.group(2)) : 10;
            Map<String, Integer> counts = new java.util.HashMap<>();
            int samples = 0;
            for (long end = System.nanoTime() + seconds * 1_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE || e.getValue().length == 0) {
                        continue;
                    }
                    StringBuilder stack = new StringBuilder();
                    for (StackTraceElement el : e.getValue()) {
                        stack.append("\t").append(el).append('\n');
                    }
                    counts.merge(stack.toString(), 1, Integer::sum);
                    samples++;
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("cpu profile: total ").append(samples).append(" samples in ").append(seconds).append(" s\n");
            List<Map.Entry<String, Integer>> stacks = new java.util.ArrayList<>(counts.entrySet());
            stacks.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : stacks) {
                sb.append("\n").append(e.getValue()).append(" samples:\n").append(e.getKey());
            }
            body = sb.toString();
        } else if (name.equals("threadcreate")) {
            Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
            StringBuilder sb = new StringBuilder("threadcreate profile: total " + all.size() + "\n");
            for (Thread t : all.keySet()) {
                sb.append("\n").append(t.getName()).append(" [").append(t.getState()).append("]: id ").append(t.getId())
                        .append(t.isDaemon() ? ", daemon" : "").append('\n');
            }
            body = sb.toString();
        } else if (name.equals("block") || name.equals("mutex")) {
            // block: waits (wait, join, park, sleep); mutex: contentions for a monitor.
            boolean block = name.equals("block");
            long count = 0, ms = 0;
            StringBuilder threads = new StringBuilder();
            for (java.lang.management.ThreadInfo t : java.lang.management.ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
                long n = block ? t.getWaitedCount() : t.getBlockedCount();
                long time = Math.max(0, block ? t.getWaitedTime() : t.getBlockedTime());
                if (n > 0) {
                    count += n;
                    ms += time;
                    threads.append("\n").append(t.getThreadName()).append(" [").append(t.getThreadState()).append("]: ")
                            .append(n).append(" events, ").append(time).append(" ms\n");
                }
            }
            body = name + " profile: total " + count + " events, " + ms + " ms\n" + threads;
        } else {
            status = 404;
            body = "Unknown profile: " + name + "\n";
        }
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }
}
