/*
 * Stands in for the gomobile binding's PProfServer (made by Libbox.newPProfServer): an HTTP server
 * on 127.0.0.1:port answering /debug/pprof/ requests with this process's profiles in text form:
 * goroutine (a dump of every thread's stack), heap and allocs (memory figures), and the index.
 * start() fails when the port is taken.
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
            body = "/debug/pprof/\n\nprofiles:\ngoroutine\nheap\nallocs\n";
        } else if (name.equals("goroutine")) {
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
            body = "heap profile:\n# HeapAlloc = " + (rt.totalMemory() - rt.freeMemory())
                    + "\n# HeapSys = " + rt.totalMemory() + "\n# HeapIdle = " + rt.freeMemory()
                    + "\n# Sys = " + rt.maxMemory() + "\n";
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
