/*
 * Stands in for the gomobile binding's OutboundGroup: a selector or urltest group of the running
 * config, with its member outbounds, the current selection and the state of its URL tests.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OutboundGroup {
    String tag = "";
    String type = "";
    boolean selectable = false;
    String selected = "";
    boolean isExpand = false;
    final List<OutboundGroupItem> items = new ArrayList<>();
    int itemsTotal = 0;
    int poolSize = 0;
    int tolerance = 0;
    boolean hold = false;
    long intervalSeconds = 0;
    boolean checkRunning = false;
    boolean checkForced = false;
    boolean checkUrgent = false;
    long lastCheckTime = 0;

    OutboundGroup() {
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public String getSelected() {
        return selected;
    }

    public boolean getIsExpand() {
        return isExpand;
    }

    public OutboundGroupItemIterator getItems() {
        return Iterators.groupItems(items);
    }

    public int getItemsTotal() {
        return itemsTotal;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getTolerance() {
        return tolerance;
    }

    public boolean getHold() {
        return hold;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public boolean getCheckRunning() {
        return checkRunning;
    }

    public boolean getCheckForced() {
        return checkForced;
    }

    public boolean getCheckUrgent() {
        return checkUrgent;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }
}
