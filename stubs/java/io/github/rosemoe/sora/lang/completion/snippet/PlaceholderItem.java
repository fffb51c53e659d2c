/*
 * Stand-in for io.github.rosemoe.sora.lang.completion.snippet.PlaceholderItem (sora editor): one
 * tab stop of a snippet, numbered by id ($1, $2 ..., $0 the final one), covering the text from
 * startIndex to endIndex.
 */
package io.github.rosemoe.sora.lang.completion.snippet;

public class PlaceholderItem {
    private final int id;
    public int startIndex;
    public int endIndex;

    public PlaceholderItem(int id, int startIndex, int endIndex) {
        this.id = id;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getId() {
        return id;
    }

    /** Whether index lies inside this placeholder or at either of its ends. */
    public boolean contains(int index) {
        return index >= startIndex && index <= endIndex;
    }
}
