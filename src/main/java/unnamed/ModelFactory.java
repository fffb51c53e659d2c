/*
 * Builds the Taildrop screens' models from the Tailscale endpoint maps of a status snapshot
 * (AppLog.tailscaleStatusToMap): only running endpoints whose tag Taildrop is not turned off for
 * count, and of their peers only those that can receive files.
 */
package unnamed;

import com.zallabex.lxbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModelFactory {

    /**
     * The clip screen's model. No snapshot (null endpoints) or no running endpoint says the VPN
     * is needed; running endpoints that are all turned off say so; no peer that takes files says
     * there is none.
     */
    public TaildropClipModel build(List endpoints, Set offTags) {
        ArrayList running = new ArrayList();
        if (endpoints != null) {
            for (Object item : endpoints) {
                Map endpoint = (Map) item;
                if ("Running".equals(endpoint.get("backend_state"))) {
                    running.add(endpoint);
                }
            }
        }
        if (running.isEmpty()) {
            return new TaildropClipModel(new ArrayList(), R.string.taildrop_need_vpn);
        }
        ArrayList targets = new ArrayList();
        boolean anyOn = false;
        for (Object item : running) {
            Map endpoint = (Map) item;
            Object tag = endpoint.get("tag");
            if (offTags.contains(String.valueOf(tag != null ? tag : ""))) {
                continue;
            }
            anyOn = true;
            targets.addAll(targetsOf(endpoint));
        }
        if (!anyOn) {
            return new TaildropClipModel(targets, R.string.taildrop_off_all);
        }
        return new TaildropClipModel(targets, targets.isEmpty() ? R.string.taildrop_no_peers : 0);
    }

    /** The peers of one endpoint that can receive files, online ones first. */
    public List targetsOf(Map endpoint) {
        Object tagValue = endpoint.get("tag");
        String tag = tagValue != null ? String.valueOf(tagValue) : "";
        ArrayList online = new ArrayList();
        ArrayList offline = new ArrayList();
        Object groups = endpoint.get("user_groups");
        if (groups instanceof List) {
            for (Object group : (List) groups) {
                Object peers = group instanceof Map ? ((Map) group).get("peers") : null;
                if (!(peers instanceof List)) {
                    continue;
                }
                for (Object item : (List) peers) {
                    Map peer = (Map) item;
                    if (!Boolean.TRUE.equals(peer.get("can_receive_files"))) {
                        continue;
                    }
                    String id = String.valueOf(peer.get("stable_id"));
                    Object host = peer.get("host_name");
                    String name = host != null && String.valueOf(host).length() > 0 ? String.valueOf(host) : String.valueOf(peer.get("dns_name"));
                    boolean isOnline = Boolean.TRUE.equals(peer.get("online"));
                    (isOnline ? online : offline).add(new TaildropClipModel.Target(tag, id, name, isOnline));
                }
            }
        }
        online.addAll(offline);
        return online;
    }
}
