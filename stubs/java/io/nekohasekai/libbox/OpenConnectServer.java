/*
 * Part of the stand-in for the Go core: stands in for the OpenConnect server that the config's
 * openconnect endpoints sign in to. Each endpoint starts "auth-pending" with the challenge
 * <tag>-1: a form with the fields username and password when its config has a password, else a
 * browser sign-in to its server whose callback URL comes back as the form value callback_url.
 * The config's username and password, or a callback URL, connect it (the tunnel's server is the
 * config's server); other values give the next challenge (<tag>-2, ...) with an error; a cancel
 * leaves it disconnected with no challenge. Subscribers get an update after each change.
 */
package io.nekohasekai.libbox;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class OpenConnectServer {
    /** One endpoint's sign-in: its state, the number of its pending challenge (0 for none), the last error. */
    private static final class Session {
        String state = "auth-pending";
        int challenge = 1;
        String error = "";
        long connectedSince;
    }

    private final Core core;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<OpenConnectStatusHandler> handlers = new CopyOnWriteArrayList<>();

    OpenConnectServer(Core core) {
        this.core = core;
        for (String tag : core.config.outbounds.keySet()) {
            if (Boolean.TRUE.equals(core.config.isEndpoint.get(tag)) && core.config.type(tag).equals("openconnect")) {
                sessions.put(tag, new Session());
            }
        }
    }

    synchronized boolean connected(String tag) {
        Session s = sessions.get(tag);
        return s != null && s.state.equals("connected");
    }

    private synchronized OpenConnectStatusUpdate update() {
        OpenConnectStatusUpdate u = new OpenConnectStatusUpdate();
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            String tag = e.getKey();
            Session s = e.getValue();
            JSONObject o = core.config.outbounds.get(tag);
            OpenConnectEndpointStatus st = new OpenConnectEndpointStatus();
            st.endpointTag = tag;
            st.state = s.state;
            st.stateText = s.state.equals("auth-pending") ? "waiting for sign-in" : s.state;
            if (s.challenge > 0) {
                OpenConnectAuthChallenge ch = new OpenConnectAuthChallenge();
                ch.id = tag + "-" + s.challenge;
                ch.error = s.error;
                if (!o.optString("password", "").isEmpty()) {
                    ch.message = "Enter your username and password.";
                    ch.form = new OpenConnectAuthForm();
                    ch.form.fields.add(field("username", "Username", "text", o.optString("username", "")));
                    ch.form.fields.add(field("password", "Password", "password", ""));
                } else {
                    ch.message = "Sign in with your browser.";
                    ch.browser = new OpenConnectBrowserRequest();
                    ch.browser.url = "https://" + o.optString("server", "") + "/";
                }
                st.authChallenge = ch;
            }
            if (s.state.equals("connected")) {
                st.tunnelInfo = new OpenConnectTunnelInfo();
                st.tunnelInfo.server = o.optString("server", "");
                st.tunnelInfo.connectedSince = s.connectedSince;
            }
            u.endpoints.add(st);
        }
        return u;
    }

    private static OpenConnectAuthFormField field(String key, String label, String kind, String value) {
        OpenConnectAuthFormField f = new OpenConnectAuthFormField();
        f.submissionKey = f.name = key;
        f.label = label;
        f.kind = kind;
        f.value = value;
        return f;
    }

    private Session pending(String tag, String challengeID) {
        Session s = sessions.get(tag);
        if (s.challenge == 0 || !challengeID.equals(tag + "-" + s.challenge)) {
            throw new IllegalStateException("no pending challenge " + challengeID + " on " + tag);
        }
        return s;
    }

    synchronized void submit(String tag, String challengeID, Map<String, String> values) {
        Session s = pending(tag, challengeID);
        JSONObject o = core.config.outbounds.get(tag);
        String password = o.optString("password", "");
        boolean ok = password.isEmpty() ? !values.getOrDefault("callback_url", "").isEmpty()
                : o.optString("username", "").equals(values.get("username")) && password.equals(values.get("password"));
        if (ok) {
            s.state = "connected";
            s.challenge = 0;
            s.error = "";
            s.connectedSince = System.currentTimeMillis();
            core.log(Libbox.LogLevelInfo, "openconnect[" + tag + "]: connected to " + o.optString("server", ""));
        } else {
            s.challenge++;
            s.error = password.isEmpty() ? "no callback URL" : "wrong username or password";
        }
        changed();
    }

    synchronized void cancel(String tag, String challengeID) {
        Session s = pending(tag, challengeID);
        s.state = "disconnected";
        s.challenge = 0;
        s.error = "";
        changed();
    }

    OpenConnectStatusSubscription subscribe(OpenConnectStatusHandler handler) {
        handlers.add(handler);
        Tailnet.EVENTS.execute(() -> notify(handler));
        return new OpenConnectStatusSubscription(() -> handlers.remove(handler));
    }

    private void notify(OpenConnectStatusHandler h) {
        try {
            if (handlers.contains(h)) {
                h.onStatusUpdate(update());
            }
        } catch (Throwable ignored) {
        }
    }

    private void changed() {
        core.groupsVersion.incrementAndGet();
        for (OpenConnectStatusHandler h : handlers) {
            Tailnet.EVENTS.execute(() -> notify(h));
        }
    }
}
