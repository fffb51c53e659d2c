/*
 * The Taildrop share target: files (or text) that another app shares are sent to a peer on the
 * tailnet. The Tailscale status is read off the UI thread; of the running endpoints that Taildrop
 * is not turned off for, a single one is used at once and several are offered in a chooser
 * (ChoiceListener kind 1). The chosen endpoint's peers that take files are listed, and a tap sends
 * everything to that peer in the background and closes the screen.
 */
package com.zallabex.lxbox.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallabex.lxbox.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AppContextUtils;
import unnamed.ChoiceListener;
import unnamed.OpenConnectHolder;
import unnamed.TunnelStatus;
import unnamed.OpenConnectManager;
import unnamed.TaildropClipModel;
import unnamed.TaildropFile;
import unnamed.TaildropModels;
import unnamed.TaildropStore;
import unnamed.VpnHolder;

public final class TaildropShareActivity extends Activity {
    private TextView message;
    private LinearLayout peers;
    /** The shared content Uris, and the shared text when no Uri came. */
    private final ArrayList uris = new ArrayList();
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.taildrop_share_title);
        setContentView(R.layout.taildrop_share);
        message = findViewById(R.id.share_message);
        peers = findViewById(R.id.share_peers);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                uris.add(stream);
            } else {
                CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                text = shared != null && shared.length() > 0 ? shared.toString() : null;
            }
        }
        if (uris.isEmpty() && text == null) {
            showMessage(getString(R.string.taildrop_share_nothing));
            return;
        }
        // The endpoints come from a status snapshot, which only a running tunnel gives.
        new Thread(() -> {
            List nodes = null;
            Set off = Collections.emptySet();
            OpenConnectManager manager = OpenConnectHolder.instance;
            if (VpnHolder.state.status == TunnelStatus.Started && manager != null) {
                nodes = OpenConnectManager.tailscaleSnapshot(4000L);
                off = TaildropStore.offTags();
            }
            List found = nodes;
            Set offTags = off;
            runOnUiThread(() -> chooseNode(found, offTags));
        }, "lxbox-taildrop-share").start();
    }

    /**
     * Picks the endpoint to send through: running endpoints whose tag is not in offTags (the off
     * tags). None running asks for the VPN; all turned off says so; one is shown at once; several
     * open a chooser listing their tags.
     */
    private void chooseNode(List nodes, Set offTags) {
        if (isFinishing()) {
            return;
        }
        ArrayList running = new ArrayList();
        for (Object node : nodes != null ? nodes : Collections.emptyList()) {
            if ("Running".equals(((Map) node).get("backend_state"))) {
                running.add(node);
            }
        }
        ArrayList eligible = new ArrayList();
        for (Object node : running) {
            Object tag = ((Map) node).get("tag");
            if (!offTags.contains(String.valueOf(tag != null ? tag : ""))) {
                eligible.add(node);
            }
        }
        if (running.isEmpty()) {
            showMessage(getString(R.string.taildrop_need_vpn));
        } else if (eligible.isEmpty()) {
            showMessage(getString(R.string.taildrop_off_all));
        } else if (eligible.size() == 1) {
            showNode((Map) eligible.get(0));
        } else {
            ArrayList tags = new ArrayList();
            for (Object node : eligible) {
                Object tag = ((Map) node).get("tag");
                tags.add(String.valueOf(tag != null ? tag : ""));
            }
            createDialog().setTitle(getString(R.string.taildrop_choose_node))
                    .setItems((CharSequence[]) tags.toArray(new String[0]), new ChoiceListener(1, this, eligible))
                    .show();
        }
    }

    /** Shows a line of text in place of the peers. */
    public void showMessage(String text) {
        peers.removeAllViews();
        message.setText(text);
    }

    /** Lists the endpoint's peers that take files, each a button that sends to it. */
    public void showNode(Map node) {
        List targets = TaildropModels.factory.targetsOf(node);
        if (targets.isEmpty()) {
            showMessage(getString(R.string.taildrop_no_peers));
            return;
        }
        peers.removeAllViews();
        Object tag = node.get("tag");
        message.setText(String.valueOf(tag != null ? tag : ""));
        for (Object item : targets) {
            TaildropClipModel.Target target = (TaildropClipModel.Target) item;
            Button button = new Button(this);
            button.setText(target.online ? target.peerName : getString(R.string.taildrop_peer_offline, target.peerName));
            button.setOnClickListener(v -> send(target));
            peers.addView(button);
        }
    }

    public AlertDialog.Builder createDialog() {
        return new AlertDialog.Builder(this);
    }

    /**
     * Hands the shared items to TaildropStore.send for the peer (the Uris that can be read, or the
     * text as a "note-<time>.txt" file), says whether the send started, and closes the screen.
     */
    private void send(TaildropClipModel.Target target) {
        peers.removeAllViews();
        android.content.Context app = getApplicationContext();
        new Thread(() -> {
            List files;
            if (!uris.isEmpty()) {
                files = TaildropStore.readableUris(app, uris);
            } else {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                String name = "note-" + new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.US).format(new Date()) + ".txt";
                files = AppContextUtils.singleFileList(new TaildropFile(name, bytes.length, new ByteArrayInputStream(bytes)));
            }
            String result;
            if (files.isEmpty()) {
                result = getString(R.string.taildrop_share_nothing);
            } else if (TaildropStore.send(app, target.tag, target.peerId, target.peerName, files, null, 96)) {
                result = getString(R.string.taildrop_share_started, files.size(), target.peerName);
            } else {
                result = getString(R.string.taildrop_need_vpn);
            }
            runOnUiThread(() -> {
                Toast.makeText(app, result, Toast.LENGTH_LONG).show();
                finish();
            });
        }, "lxbox-taildrop-share-send").start();
    }
}
