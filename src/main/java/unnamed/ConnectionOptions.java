/*
 * Mutable option holder whose no-argument constructor fills sentinel defaults: -1 for unset
 * indices, depths, sizes, dimensions, gravity, anchor and deadline, the largest long for
 * upperBound, 1 for scale and repeatCount, 0 for flags, and the shared empty FixedList for
 * entries. The int constructor skips all of that.
 */
package unnamed;

import java.util.List;

public final class ConnectionOptions {
    public int tint;
    public String title;
    public String subtitle;
    public String description;
    public String iconUrl;
    public String link;
    public List items;
    public int rank;
    public ConnectionChecker checker;
    public int sizeHint;
    public FixedList entries;
    public int beginIndex;
    public int endIndex;
    public int startIndex;
    public int kind;
    public long upperBound;
    public int minDepth;
    public int maxDepth;
    public int innerSize;
    public int outerSize;
    public float weight;
    public float scale;
    public int deadlineMillis;
    public int gravity;
    public int width;
    public int height;
    public int originX;
    public int originY;
    public int repeatCount;
    public int paddingBottom;
    public int anchor;
    public int flags;

    public ConnectionOptions() {
        entries = FixedList.EMPTY;
        beginIndex = -1;
        endIndex = -1;
        startIndex = -1;
        kind = -1;
        upperBound = Long.MAX_VALUE;
        minDepth = -1;
        maxDepth = -1;
        innerSize = -1;
        outerSize = -1;
        weight = -1.0f;
        scale = 1.0f;
        deadlineMillis = -1;
        gravity = -1;
        width = -1;
        height = -1;
        originX = -1;
        originY = -1;
        repeatCount = 1;
        paddingBottom = -1;
        anchor = -1;
        flags = 0;
    }

    /**
     * The argument is ignored and no field is set, so everything keeps its language default. For
     * example, scale is 0.0f, beginIndex is 0 and entries is null, not the sentinels above.
     */
    public ConnectionOptions(int unused) {
    }
}
