/*
 * Turns OpenConnect endpoint status from the libbox command client into plain maps and publishes
 * them, with an optional SSO callback record, through statePublisher. It also raises or cancels
 * sign-in notifications as challenges appear and disappear. startStatusSubscription decides from
 * the config whether to subscribe, then swaps in a fresh client and subscription.
 * stopStatusSubscription tears all of that down and bumps generation, so the number held by older
 * update handlers goes stale. syncChallenges keeps challengeIds in step with the latest endpoint
 * list and stops the loopback SSO listener once its challenge is gone; every change to endpoints
 * or callback is followed by publishing buildState().
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.vpn.BoxApplication;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.OpenConnectAuthChallenge;
import io.nekohasekai.libbox.OpenConnectAuthForm;
import io.nekohasekai.libbox.OpenConnectAuthFormChoice;
import io.nekohasekai.libbox.OpenConnectAuthFormChoiceIterator;
import io.nekohasekai.libbox.OpenConnectAuthFormField;
import io.nekohasekai.libbox.OpenConnectAuthFormFieldIterator;
import io.nekohasekai.libbox.OpenConnectBrowserRequest;
import io.nekohasekai.libbox.OpenConnectEndpointStatus;
import io.nekohasekai.libbox.OpenConnectStatusSubscription;
import io.nekohasekai.libbox.OpenConnectTunnelInfo;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TailscaleStatusSubscription;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Unit;

// Tracks OpenConnect endpoint status, sign-in challenges and the SSO callback listener.
public final class OpenConnectManager {
  /**
   * cancelChallenge passes this reference to AppLog.ensurePingClient to get the client it calls.
   */
  public final AtomicReference<CommandClient> commandClientRef;
  /**
   * Client that carries the status subscription; it is replaced on each start and disconnected on
   * stop.
   */
  public final AtomicReference<CommandClient> connectClientRef;
  /**
   * Live status subscription; getAndSet swaps mean whoever removes a subscription is the one that
   * closes it.
   */
  public final AtomicReference<OpenConnectStatusSubscription> statusSubscriptionRef;
  /**
   * Incremented on every start and stop; each StatusUpdateHandler is built with the value current
   * when it was created, so older handlers hold smaller numbers.
   */
  public final AtomicInteger generation;
  /**
   * Receives the whole state map on every change; built with a Handler on the main looper.
   */
  public final HandlerMessageQueue statePublisher;
  /**
   * Last published endpoint maps; the list is replaced whole, never edited, and reset to
   * EmptyList.INSTANCE on stop.
   */
  public volatile List<Map<String, Object>> endpoints;
  /**
   * Last SSO listener record (tag, challenge_id, state, error), or null when none is published.
   */
  public volatile Map callback;

  // The active SSO callback listener, or null.
  public final AtomicReference<SsoSession> ssoSessionRef;

  // Endpoint tag -> id of its pending sign-in challenge.
  public final ConcurrentHashMap challengeIds;

  /**
   * Starts with no clients, no subscription, generation 0, no endpoints and no SSO session.
   */
  public OpenConnectManager() {
    commandClientRef = new AtomicReference<>(null);
    connectClientRef = new AtomicReference<>(null);
    statusSubscriptionRef = new AtomicReference<>(null);
    generation = new AtomicInteger(0);
    statePublisher = new HandlerMessageQueue(new Handler(Looper.getMainLooper()), new FeatureSupplier(9));
    endpoints = EmptyList.INSTANCE;
    ssoSessionRef = new AtomicReference<>(null);
    challengeIds = new ConcurrentHashMap();
  }

  /**
   * Flattens one status into string-keyed maps and turns every null string into "", so those
   * entries are never null. The challenge, form, browser and tunnel entries appear only when the
   * status has them. Null form fields and null choices are skipped, and each field keeps its
   * options as a list of value/label maps.
   */
  public static final HashMap statusToMap(OpenConnectManager self, OpenConnectEndpointStatus s) {
    HashMap m = new HashMap();
    String endpointTag = s.getEndpointTag();
    m.put("tag", endpointTag == null ? "" : endpointTag);
    String state = s.getState();
    m.put("state", state == null ? "" : state);
    String stateText = s.getStateText();
    m.put("state_text", stateText == null ? "" : stateText);
    String error = s.getError();
    m.put("error", error == null ? "" : error);
    OpenConnectAuthChallenge ch = s.getAuthChallenge();
    if (ch != null) {
      HashMap chm = new HashMap();
      String id = ch.getID();
      chm.put("id", id == null ? "" : id);
      String banner = ch.getBanner();
      chm.put("banner", banner == null ? "" : banner);
      String message = ch.getMessage();
      chm.put("message", message == null ? "" : message);
      String challengeError = ch.getError();
      chm.put("error", challengeError == null ? "" : challengeError);
      OpenConnectAuthForm form = ch.getForm();
      if (form != null) {
        ArrayList fields = new ArrayList();
        OpenConnectAuthFormFieldIterator fi = form.fields();
        // A null iterator is treated as an empty form.
        while (fi != null && fi.hasNext()) {
          OpenConnectAuthFormField f = fi.next();
          if (f == null) continue;
          ArrayList options = new ArrayList();
          OpenConnectAuthFormChoiceIterator ci = f.options();
          while (ci != null && ci.hasNext()) {
            OpenConnectAuthFormChoice c = ci.next();
            if (c == null) continue;
            String choiceValue = c.getValue();
            String choiceLabel = c.getLabel();
            options.add(MapUtils.mapOf(
                new ValuePair("value", choiceValue == null ? "" : choiceValue),
                new ValuePair("label", choiceLabel == null ? "" : choiceLabel)));
          }
          String submissionKey = f.getSubmissionKey();
          String name = f.getName();
          String label = f.getLabel();
          String kind = f.getKind();
          String value = f.getValue();
          fields.add(MapUtils.mapOf(
              new ValuePair("submission_key", submissionKey == null ? "" : submissionKey),
              new ValuePair("name", name == null ? "" : name),
              new ValuePair("label", label == null ? "" : label),
              new ValuePair("kind", kind == null ? "" : kind),
              new ValuePair("value", value == null ? "" : value),
              new ValuePair("options", options)));
        }
        chm.put("form", fields);
      }
      OpenConnectBrowserRequest br = ch.getBrowser();
      if (br != null) {
        String url = br.getURL();
        String finalUrl = br.getFinalURL();
        chm.put("browser", MapUtils.mapOf(
            new ValuePair("url", url == null ? "" : url),
            new ValuePair("final_url", finalUrl == null ? "" : finalUrl),
            new ValuePair("callback_url_prefixes", iteratorToList(br.callbackURLPrefixes())),
            new ValuePair("cookie_names", iteratorToList(br.cookieNames())),
            new ValuePair("header_names", iteratorToList(br.headerNames()))));
      }
      m.put("challenge", chm);
    }
    OpenConnectTunnelInfo t = s.getTunnelInfo();
    if (t != null) {
      String server = t.getServer();
      String flavor = t.getFlavor();
      String transport = t.getTransport();
      // "mtu" and "connected_since" go in exactly as returned, without the empty-string defaulting
      // used for strings.
      m.put("tunnel", MapUtils.mapOf(
          new ValuePair("server", server == null ? "" : server),
          new ValuePair("flavor", flavor == null ? "" : flavor),
          new ValuePair("transport", transport == null ? "" : transport),
          new ValuePair("mtu", t.getMTU()),
          new ValuePair("connected_since", t.getConnectedSince()),
          new ValuePair("ipv4", iteratorToList(t.iPv4())),
          new ValuePair("ipv6", iteratorToList(t.iPv6())),
          new ValuePair("dns", iteratorToList(t.dns()))));
    }
    return m;
  }

  /**
   * Compares each endpoint's current challenge id with challengeIds: a new or changed id posts a
   * notification, and a tag whose challenge has vanished is dropped and its alert cancelled.
   * Example: stored {a:"1", b:"7"} and an update with a→"2" and b without a challenge. a is stored
   * as "2" and notified again, while b is removed and its alert cancelled.
   */
  public static final void syncChallenges(
      OpenConnectManager self, ArrayList<Map<String, Object>> endpoints) {
    ConcurrentHashMap ids = self.challengeIds;
    HashMap current = new HashMap();
    Iterator endpointIterator = endpoints.iterator();

    while (endpointIterator.hasNext()) {
      Map<String, Object> ep = (Map) endpointIterator.next();
      Object entryValue = ep.get("tag");
      // Entries without a String tag are ignored.
      String tag = (String) (entryValue instanceof String ? entryValue : null);
      String id;
      if (tag == null) {
        continue;
      } else {
        entryValue = ep.get("challenge");
        Map ch = entryValue instanceof Map ? (Map) entryValue : null;
        entryValue = ch != null ? ch.get("id") : null;
        id = entryValue instanceof String ? (String) entryValue : null;
        if (id == null) {
            id = "";
        }

        // An empty tag, or a missing or empty challenge id, keeps the endpoint out of current;
        // later steps treat that as the challenge being gone.
        if (tag.length() > 0 && id.length() > 0) {
            current.put(tag, id);
        }
      }
    }

    Iterator entryIterator = current.entrySet().iterator();

    while (entryIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) entryIterator.next();
      String tag = (String) entry.getKey();
      String id = (String) entry.getValue();
      Object previous = ids.get(tag);
      // Only a new or changed id triggers a notification, so repeated status updates for the same
      // challenge don't alert again.
      if (!AppLog.equalsNullable(previous, id)) {
        ids.put(tag, id);
        Context context = AppContextUtils.appContext();
        // Post a sign-in notification that opens the app for this endpoint.
        try {
          // Any failure while building or posting is swallowed; the id was already recorded above,
          // so it is not retried until it changes.
          NotificationChannels.ensureCreated(context);
          Intent launchIntent = context.getPackageManager()
              .getLaunchIntentForPackage(context.getPackageName());
          // Without a launch intent the notification is still posted, just with no tap action.
          if (launchIntent != null) {
            launchIntent.putExtra("openconnect_tag", tag);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          }
          String text = ResourceUtils.getString(context, R.string.openconnect_sign_in_text);
          NotificationBuilder builder = new NotificationBuilder(context, "boxvpn_vpn_channel");
          builder.notification.icon = android.R.drawable.ic_lock_lock;
          builder.contentTitle = NotificationBuilder.limitLength(
              ResourceUtils.getString(context, R.string.openconnect_sign_in_title, tag));
          builder.contentText = NotificationBuilder.limitLength(text);
          TextStyle style = new TextStyle(10, false);
          style.bigText = NotificationBuilder.limitLength(text);
          builder.setStyle(style);
          builder.category = "status";
          builder.enableFlag(android.app.Notification.FLAG_AUTO_CANCEL);
          if (launchIntent != null) {
            // The request code equals the notification id, so each tag keeps its own PendingIntent
            // and a repost replaces the earlier one. tag.hashCode() & 0x7fff keeps the low 15 bits
            // (0..32767), so ids fall in 1000..33767; a hash of 0x12345 gives 0x2345 = 9029, so
            // the id is 10029.
            builder.contentIntent = PendingIntent.getActivity(context, (tag.hashCode() & 0x7fff) + 1000,
                launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
          }
          Object systemService = context.getSystemService("notification");
          ((NotificationManager) systemService).notify((tag.hashCode() & 0x7fff) + 1000, builder.build());
        } catch (Throwable ignored) {}
      }
    }

    Set tagSet = ((AbstractMap) ids).keySet();
    tagSet.getClass();
    // Walks a copy of the tags so that removals inside the loop don't touch the set being
    // iterated.
    Iterable tagCopy = CollectionUtils.toList(tagSet);
    Iterator tagIterator = tagCopy.iterator();

    while (tagIterator.hasNext()) {
      Object next = tagIterator.next();
      next.getClass();
      String tagx = (String) next;
      if (!current.containsKey(tagx)) {
        ids.remove(tagx);
        BoxBootHelper.cancelNotification(tagx);
      }
    }

    // Stop the listener once its challenge is no longer the current one.
    SsoSession session = self.ssoSessionRef.get();
    // current.get gives null when the session's endpoint no longer has a challenge, which also
    // counts as a mismatch; stopping here also clears the published callback.
    if (session != null && !AppLog.equalsNullable(current.get(session.tag), session.challengeId)) {
      self.stopSsoListener(false);
    }

  }

  /**
   * A null iterator gives an empty list, and null elements are dropped.
   */
  public static ArrayList iteratorToList(StringIterator it) {
    ArrayList out = new ArrayList();
    while (it != null && it.hasNext()) {
      String s = it.next();
      if (s != null) out.add(s);
    }
    return out;
  }

  /**
   * Opens a throwaway client and waits up to timeoutMs for the handler to count down the latch,
   * then always closes the subscription and disconnects. Returns whatever the handler had stored
   * in captured by then, or null if nothing was stored or no client could be made.
   */
  public static List tailscaleSnapshot(long timeoutMs) {
    CommandClient client = AppLog.newCommandClient();
    if (client == null) return null;
    CountDownLatch done = new CountDownLatch(1);
    AtomicReference<List> captured = new AtomicReference<>(null);
    TailscaleStatusSubscription sub = null;
    try {
      sub = client.subscribeTailscaleStatus(new TailscaleSnapshotHandler(done, captured));
      // The await result is ignored; a timeout simply falls through to returning the current
      // capture.
      done.await(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      Log.w("BoxCommandClient", "tailscaleSnapshot failed: " + e.getClass().getSimpleName());
    } finally {
      if (sub != null) try { sub.close(); } catch (Throwable ignored) {}
      try { client.disconnect(); } catch (Throwable ignored) {}
    }
    return captured.get();
  }

  /**
   * Returns null on success and an error message otherwise.
   */
  public final String cancelChallenge(String endpointTag, String challengeID) {
    CommandClient cs = AppLog.ensurePingClient(commandClientRef);
    if (cs == null) return "no command client";
    Object outcome;
    Object r;
    try {
      cs.cancelOpenConnectAuthChallenge(endpointTag, challengeID);
      r = null;
    } catch (Throwable e) {
      r = new FailureWrapper(e);
    }

    Throwable failure = Result.exceptionOrNull(r);
    if (failure != null) {
      Log.w("BoxCommandClient", "cancelOpenConnectChallenge failed");
      String message = failure.getMessage();
      if (message == null) {
        message = "failed";
      }
      outcome = message;
    } else {
      // r is null on this path, so success returns null.
      outcome = r;
    }
    return (String) outcome;
  }

  /**
   * The "callback" key is present only while an SSO callback record exists.
   */
  public final HashMap buildState() {
    HashMap m = new HashMap();
    m.put("endpoints", this.endpoints);
    Map cb = this.callback;
    if (cb != null) m.put("callback", cb);
    return m;
  }

  /**
   * Replaces the callback record and publishes the whole state, endpoints included.
   */
  public final void setCallback(String tag, String challengeID, String status, String err) {
      this.callback = MapUtils.mapOf(
        new ValuePair("tag", tag),
        new ValuePair("challenge_id", challengeID),
        new ValuePair("state", status),
        new ValuePair("error", err));
    this.statePublisher.enqueue(this.buildState());
  }

  // Opens a loopback listener for the SSO callback; returns an error message or null.
  public final String startSsoListener(String tag, String challengeID, int port, List<String> allowedOrigins) {
    SsoSession current = this.ssoSessionRef.get();
    // Asking again for the same tag and challenge keeps the running listener and reports success.
    if (current != null && current.tag.equals(tag) && current.challengeId.equals(challengeID)) return null;
    // Any other listener is closed, and its published callback cleared, before binding.
    stopSsoListener(false);
    SsoSession session = new SsoSession(tag, challengeID, port, allowedOrigins,
        new ListenerCallback(this, tag, challengeID, 2));
    ServerSocket socket = null;
    try {
      socket = new ServerSocket();
      // Reuse lets the port be bound again right after a previous listener on it closed.
      socket.setReuseAddress(true);
      // Bound to loopback only, with a backlog of 8. On failure the session is never published,
      // and the message, or the exception's class name, is returned.
      socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 8);
    } catch (Exception e) {
      Log.w("OpenConnectSso", "listen on 127.0.0.1:" + session.port + " failed: " + e.getClass().getSimpleName());
      BoxBootHelper.closeQuietly(socket);
      String error = e.getMessage();
      if (error == null) {
        error = e.getClass().getSimpleName();
      }
      return error;
    }
    session.socket = socket;
    Thread thread = new Thread(new SocketTask(22, session, socket), Formats.concatInt(port, "oc-sso-"));
    // A daemon thread, so the accept loop never keeps the process alive.
    thread.setDaemon(true);
    thread.start();
    Log.i("OpenConnectSso", "callback listener on 127.0.0.1:" + port);
    // Published only after the socket is bound and its thread started, then reported as
    // "listening".
    this.ssoSessionRef.set(session);
    setCallback(tag, challengeID, "listening", "");
    return null;
  }

  /** Unpublishes the session (first closer wins) and closes its socket once;
   * unless keepCallback is set, also clears the published callback. */
  public final void stopSsoListener(boolean keepCallback) {
    SsoSession session = this.ssoSessionRef.getAndSet(null);
    // The closed flag lets exactly one caller close the socket, even if the session is also closed
    // by another path.
    if (session != null && session.closed.compareAndSet(false, true)) {
      try { if (session.socket != null) session.socket.close(); } catch (Throwable ignored) {}
        session.socket = null;
      Log.i("OpenConnectSso", "callback listener on port " + session.port + " closed");
    }
    // Publishes only when a callback actually existed, which avoids redundant updates.
    if (!keepCallback && this.callback != null) {
      this.callback = null;
      this.statePublisher.enqueue(this.buildState());
    }
  }

  /**
   * Undoes everything a start set up. It bumps generation, closes the subscription, disconnects
   * the connect client and stops the SSO listener, then cancels every tracked sign-in alert and
   * clears challengeIds.
   */
  public final void stopStatusSubscription() {
    this.generation.incrementAndGet();
    OpenConnectStatusSubscription prev = (OpenConnectStatusSubscription) this.statusSubscriptionRef.getAndSet(null);
    boolean had = false;
    if (prev != null) {
        had = true;
      Object closeResult;
      try {
        prev.close();
        closeResult = Unit.INSTANCE;
      } catch (Throwable e) {
        closeResult = new FailureWrapper(e);
      }

      // A close failure is only logged; teardown continues.
      Throwable closeError = Result.exceptionOrNull(closeResult);
      if (closeError != null) {
        LogUtils.warnConcat("openconnect sub close failed: ", closeError.getMessage(), "BoxCommandClient");
      }
    }

    AppLog.disconnectClient(this.connectClientRef, "stopOpenConnectStatus");
    this.stopSsoListener(false);
    Set tagSet = ((AbstractMap) this.challengeIds).keySet();
    tagSet.getClass();
    // Iterates a copy, because clear() empties the map afterwards.
    Iterable tagCopy = CollectionUtils.toList(tagSet);
    Iterator tagIterator = tagCopy.iterator();

    while (tagIterator.hasNext()) {
        Object next = tagIterator.next();
        next.getClass();
        String id = (String) next;
      BoxBootHelper.cancelNotification(id);
    }

    this.challengeIds.clear();
    // Publishes empty endpoints only when something was running or shown, so repeated stops
    // publish nothing.
    if (had || !this.endpoints.isEmpty()) {
      this.endpoints = EmptyList.INSTANCE;
      this.statePublisher.enqueue(this.buildState());
    }

  }

  /**
   * Subscribes only when the config's "endpoints" array holds an entry whose "type" is
   * "openconnect". Otherwise, or when the JSON fails to parse, it only stops.
   */
  public final void startStatusSubscription(String configJson) {
    Object parsed;
    try {
      // optJSONArray gives null for a missing or non-array "endpoints", which leaves
      // hasOpenConnect false.
      JSONArray array = (new JSONObject(configJson)).optJSONArray("endpoints");
      boolean hasOpenConnect = false;
      if (array != null) {
        IntRange range = AppLog.intRange(0, array.length());
        if (!range.isEmpty()) {
          Iterator rangeIterator = range.iterator();
          while (rangeIterator.hasNext()) {
            // optJSONObject yields null for entries that aren't objects; those have no type and
            // never match.
            JSONObject ep = array.optJSONObject((Integer) rangeIterator.next());
            String type = ep != null ? ep.optString("type") : null;
            if (AppLog.equalsNullable(type, "openconnect")) {
              hasOpenConnect = true;
              break;
            }
          }
        }
      }
      parsed = hasOpenConnect;
    } catch (Throwable e) {
      parsed = new FailureWrapper(e);
    }

    // A parse failure counts as having no OpenConnect endpoint.
    boolean hasOc = (Boolean) (parsed instanceof FailureWrapper ? Boolean.FALSE : parsed);
    if (hasOc) {
      this.stopStatusSubscription();
      // Example: generation 4 becomes 5 inside stopStatusSubscription and 6 here, and only the new
      // handler is built with 6.
      int gen = this.generation.incrementAndGet();

      Object started;
      try {
        CommandClient cli = new CommandClient(new CommandHandler(0), new CommandClientOptions());
        cli.connect();
        // Any client still in the field is disconnected only after it has been replaced.
        CommandClient prevConn = this.connectClientRef.getAndSet(cli);
        if (prevConn != null) {
          try {
            prevConn.disconnect();
          } catch (Throwable ignored) {}
        }

        OpenConnectStatusSubscription sub = cli.subscribeOpenConnectStatus(new StatusUpdateHandler(this, gen));
        // The same swap-then-close order applies to any leftover subscription.
        OpenConnectStatusSubscription prev = this.statusSubscriptionRef.getAndSet(sub);
        if (prev != null) {
          try {
            prev.close();
          } catch (Throwable ignored) {}
        }

        // On success the outcome is just Log.i's int result; a failure anywhere above becomes a
        // CaughtFailure and is logged with gen.
        started = Log.i("BoxCommandClient", "openconnect status subscribed (gen=" + gen + ")");
      } catch (Throwable e) {
        started = new FailureWrapper(e);
      }

      Throwable err = Result.exceptionOrNull(started);
      if (err != null) {
        Log.w("BoxCommandClient", "startOpenConnectStatus failed (gen=" + gen + "): " + err.getMessage());
      }
    } else {
      this.stopStatusSubscription();
    }
  }
}
