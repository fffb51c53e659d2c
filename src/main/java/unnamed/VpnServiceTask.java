/*
 * Packs two unrelated BoxTask jobs into one class and reuses the target, flag and argument fields
 * with different types for each. The constructor chosen fixes the kind. Kind 0 reads the shared
 * StateHolder snapshot and pulls string tags out of the items list under the query key, falling
 * back to the caller's list. Kind 1 runs after an attach attempt. It applies the profile to the
 * EventReporter and decides whether to stop; otherwise it counts failures and posts an AttachRetry
 * to the reporter's handler with a growing delay.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;

/**
 * Kind 0 returns the tags read from the current state snapshot, or the given list.
 * Kind 1 handles the result of attaching to the VPN service and schedules retries.
 */
public final class VpnServiceTask implements BoxTask {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object argument;

    /**
     * Kind 1 constructor: target is the reporter, flag says whether the service connected, and
     * argument is the input carrying the profile.
     */
    public VpnServiceTask(EventReporter eventReporter, boolean serviceConnected, VpnInput input) {
        this.kind = 1;
        this.target = eventReporter;
        this.flag = serviceConnected;
        this.argument = input;
    }

    @Override
    public final Object startConnectionTest() {
        switch (this.kind) {
            case 0:
                {
                    boolean skipSnapshot = this.flag;
                    ArrayList clientList = (ArrayList) this.target;
                    TagQuery req = (TagQuery) this.argument;
                    // When the flag is set, the snapshot is never read and the given list is
                    // returned as is.
                    if (!skipSnapshot) {
                        StateSnapshot snapshot = StateHolder.current;
                        ArrayList tags = null;
                        Object items;
                        if (snapshot != null) {
                            String key = req.key;
                            // The snapshot data is turned into a map and the nested map for the
                            // query key is looked up. A missing snapshot, key or items entry all
                            // leave items null.
                            Map map = PluginHelpers.getMap(PluginHelpers.toMap(snapshot.data), key);
                            if (map != null) {
                                items = map.get("items");
                            } else {
                                items = null;
                            }
                        } else {
                            items = null;
                        }
                        Iterable itemList;
                        // Anything other than a List, including null, produces no tag list, so the
                        // caller's list is kept.
                        if (items instanceof List) {
                            itemList = (List) items;
                        } else {
                            itemList = null;
                        }
                        if (itemList != null) {
                            tags = new ArrayList<>();
                            // Each element is cast to Map, so a non-map element in the items list
                            // throws ClassCastException.
                            for (Map item : (Iterable<Map>) itemList) {
                                Object tagValue = item.get("tag");
                                String tag;
                                if (tagValue instanceof String) {
                                    tag = (String) tagValue;
                                } else {
                                    tag = null;
                                }
                                // Missing or non-string tag values are skipped rather than stored
                                // as null.
                                if (tag != null) {
                                    tags.add(tag);
                                }
                            }
                        }
                        // An items list that yields no tags still replaces the caller's list with
                        // an empty one, because tags is non-null whenever itemList was.
                        if (tags != null) {
                            clientList = tags;
                        }
                    }
                    return clientList;
                }
            default:
                {
                    EventReporter eventReporter = (EventReporter) this.target;
                    boolean serviceConnected = this.flag;
                    VpnInput vpnInput = (VpnInput) this.argument;
                    ProfileSource profile = (ProfileSource) vpnInput.profile;
                    // Cleared first, so the refresh counts as finished even when the reporter is
                    // no longer attached and nothing else happens.
                    eventReporter.refreshing = false;
                    if (eventReporter.attached) {
                        // Success needs both a connected service and a returned profile. If either
                        // is missing, the retry path is taken.
                        boolean succeeded = serviceConnected && profile != null;
                        if (profile != null) {
                            Long deadline = eventReporter.deadline;
                            // A deadline later than the profile timestamp marks the reporter to
                            // give up, but the profile is still applied before the stop below.
                            if (deadline != null && deadline > profile.timestamp) {
                                eventReporter.giveUp = true;
                            }
                            eventReporter.applyProfile(profile);
                        }
                        if (eventReporter.giveUp) {
                            eventReporter.stop();
                        } else if (!succeeded) {
                            // The count before the increment sets the shift. Retries 1 to 5 wait
                            // 500, 1000, 2000, 4000 and 8000 ms, and retry 6 would be 16000 but is
                            // capped at 8000.
                            int previousRetries = eventReporter.retryCount;
                            int retry = previousRetries + 1;
                            eventReporter.retryCount = retry;
                            // The seventh consecutive failure only logs and posts nothing.
                            // retryCount stays above 6 until a successful attach resets it.
                            if (retry > 6) {
                                Log.e("VpnPlugin",
                                        "[bg] cannot attach to the service process \u2014 giving up after 6 retries");
                            } else {
                                // Exponential backoff starting at 500 ms, capped at 8 s.
                                long delay = 500L << previousRetries;
                                if (delay > 8000L) {
                                    delay = 8000L;
                                }
                                Log.w("VpnPlugin",
                                        "[bg] attach failed (connected=" + serviceConnected + ") \u2014 retry " + retry
                                        + " in " + delay + "ms");
                                // The retry runs later on the reporter's handler, not inline, and
                                // each retry ends by running this task's logic again only if
                                // AttachRetry triggers another attach.
                                eventReporter.handler.postDelayed(new AttachRetry(eventReporter, 1), delay);
                            }
                        } else {
                            // A successful attach without give-up resets the failure count, so
                            // later failures start again at 500 ms.
                            eventReporter.retryCount = 0;
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Kind 0 constructor: flag skips the snapshot lookup, target is the fallback list, and
     * argument is the query supplying the key.
     */
    public VpnServiceTask(boolean skipSnapshot, ArrayList fallbackList, TagQuery query) {
        this.kind = 0;
        this.flag = skipSnapshot;
        this.target = fallbackList;
        this.argument = query;
    }
}
