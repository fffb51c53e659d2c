/*
 * The accept loop of an SSO listener (kind 22): it answers every HTTP request on the loopback
 * socket. A request whose URL matches the session's prefixes gets a short "done" page and is
 * passed to the session's callback, which ends the loop; any other request gets 404. The loop
 * also ends when the socket is closed.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class SocketTask implements Runnable {
    public final SsoSession session;
    public final ServerSocket socket;

    public SocketTask(int kind, SsoSession session, ServerSocket socket) {
        this.session = session;
        this.socket = socket;
    }

    @Override
    public void run() {
        while (!session.closed.get()) {
            String url;
            try (Socket client = socket.accept()) {
                client.setSoTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = reader.readLine();
                // Request headers are read up to the blank line and not used.
                String header;
                while ((header = reader.readLine()) != null && header.length() > 0) {
                }
                String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
                url = parts.length >= 2 ? "http://127.0.0.1:" + session.port + parts[1] : null;
                boolean accepted = url != null && "GET".equals(parts[0]) && session.accepts(url);
                String body = accepted ? "<html><body>Sign-in received. You can close this page.</body></html>" : "Not found";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((accepted ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
                if (!accepted) {
                    continue;
                }
            } catch (Throwable e) {
                if (!session.closed.get()) {
                    Log.w("OpenConnectSso", "accept on port " + session.port + " failed: " + e.getClass().getSimpleName());
                }
                if (socket.isClosed()) {
                    return;
                }
                continue;
            }
            session.callback.onCallback(url);
            return;
        }
    }
}
