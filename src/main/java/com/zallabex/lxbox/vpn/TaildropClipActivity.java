/*
 * The Taildrop clip screen: sends the clipboard's text, as a note file, to a peer on a running
 * Tailscale endpoint. The clipboard is read once the window has focus (the platform allows it
 * only then) and the text can be edited before it goes; the peers are rebuilt every 10 seconds off
 * the UI thread (TaildropClipTask kind 1, handed back through UiTask kind 7). Each send's outcome
 * is added to the log at the bottom, and the view scrolls down to it.
 */
package com.zallabex.lxbox.vpn;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallabex.lxbox.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppContextUtils;
import unnamed.TaggedCallback;
import unnamed.TaildropClipModel;
import unnamed.TaildropClipTask;
import unnamed.TaildropFile;
import unnamed.TaildropStore;
import unnamed.TextChangeListener;
import unnamed.ValuePair;

public final class TaildropClipActivity extends Activity {
    /** How many clip screens are open. */
    public static int openCount;

    public ScrollView scroll;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set while a model is being built, so that only one build runs at a time. */
    public boolean refreshRunning;
    /** The text to send; null until the clipboard has been read. */
    public String pendingClip;

    private EditText text;
    private LinearLayout peers;
    private TextView status;
    private TextView log;

    /** Rebuilds the peers now and again every 10 seconds while the screen is in front. */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            reload();
            mainHandler.postDelayed(this, 10000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCount++;
        setTitle(R.string.taildrop_clip_title);
        setContentView(R.layout.taildrop_clip);
        scroll = findViewById(R.id.scroll);
        text = findViewById(R.id.clip_text);
        peers = findViewById(R.id.clip_peers);
        status = findViewById(R.id.clip_status);
        log = findViewById(R.id.clip_log);
        text.addTextChangedListener(new TextChangeListener(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainHandler.post(refresh);
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        openCount--;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && pendingClip == null) {
            readClipboard();
        }
    }

    /** Takes the clipboard's text as the clip (empty when it holds none) and shows it for editing. */
    private void readClipboard() {
        CharSequence clip = null;
        try {
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = manager != null ? manager.getPrimaryClip() : null;
            if (data != null && data.getItemCount() > 0) {
                clip = data.getItemAt(0).coerceToText(this);
            }
        } catch (Throwable ignored) {
            // unreadable clipboard: no text
        }
        pendingClip = clip != null ? clip.toString() : "";
        text.setText(pendingClip);
        refreshClipboard();
    }

    /** Takes the edited text as the clip and updates what depends on it. */
    public void refreshClipboard() {
        pendingClip = text.getText().toString();
        status.setText(pendingClip.length() == 0 ? getString(R.string.taildrop_clip_empty) : "");
        updateButtons();
    }

    /** Starts building the peers off the UI thread, unless a build is already running. */
    public void reload() {
        if (!refreshRunning) {
            refreshRunning = true;
            new Thread(new TaildropClipTask(this, 1)).start();
        }
    }

    /** Shows a built model: a button per peer, or the reason there is none. */
    public void showModel(TaildropClipModel model) {
        refreshRunning = false;
        peers.removeAllViews();
        if (model.messageRes != 0) {
            TextView message = new TextView(this);
            message.setText(model.messageRes);
            peers.addView(message);
        }
        for (Object item : model.targets) {
            TaildropClipModel.Target target = (TaildropClipModel.Target) item;
            Button button = new Button(this);
            String name = target.online ? target.peerName : getString(R.string.taildrop_peer_offline, target.peerName);
            button.setText(name + "  \u00b7  " + target.tag);
            button.setOnClickListener(v -> send(target));
            peers.addView(button);
        }
        updateButtons();
    }

    /** Peer buttons work only while there is text to send. */
    private void updateButtons() {
        boolean enabled = pendingClip != null && pendingClip.length() > 0;
        for (int i = 0; i < peers.getChildCount(); i++) {
            if (peers.getChildAt(i) instanceof Button) {
                peers.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Sends the clip to the peer as a UTF-8 "note-<time>.txt" file; the outcome is logged when the
     * core has finished with it, and the peers are rebuilt.
     */
    private void send(TaildropClipModel.Target target) {
        String clip = pendingClip;
        if (clip == null || clip.length() == 0) {
            return;
        }
        appendLog(getString(R.string.taildrop_sending, target.peerName));
        byte[] bytes = clip.getBytes(StandardCharsets.UTF_8);
        String name = "note-" + new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.US).format(new Date()) + ".txt";
        TaildropFile file = new TaildropFile(name, bytes.length, new ByteArrayInputStream(bytes));
        Context app = getApplicationContext();
        new Thread(() -> {
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference done = new AtomicReference(null);
            String error = null;
            if (!TaildropStore.send(app, target.tag, target.peerId, target.peerName,
                    AppContextUtils.singleFileList(file), new TaggedCallback(2, done, latch), 32)) {
                error = getString(R.string.taildrop_need_vpn);
            } else {
                try {
                    latch.await();
                    ValuePair outcome = (ValuePair) done.get();
                    if (!"sent".equals(outcome.first)) {
                        error = outcome.second != null ? (String) outcome.second : (String) outcome.first;
                    }
                } catch (InterruptedException e) {
                    error = "interrupted";
                }
            }
            String line = error == null ? getString(R.string.taildrop_sent, target.peerName)
                    : getString(R.string.taildrop_send_failed, target.peerName, error);
            runOnUiThread(() -> {
                appendLog(line);
                new TaildropClipTask(this, 0).run();
            });
        }, "lxbox-taildrop-clip").start();
    }

    /** Adds a line to the log and scrolls down to it once laid out. */
    private void appendLog(String line) {
        log.append(line + "\n");
        scroll.post(new TaildropClipTask(this, 2));
    }
}
