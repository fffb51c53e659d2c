/*
 * Stand-in for io.github.rosemoe.sora.text.TextRange (sora editor): the text between two
 * positions, start inclusive and end exclusive.
 */
package io.github.rosemoe.sora.text;

public class TextRange {
    private CharPosition start;
    private CharPosition end;

    public TextRange(CharPosition start, CharPosition end) {
        this.start = start;
        this.end = end;
    }

    public CharPosition getStart() {
        return start;
    }

    public CharPosition getEnd() {
        return end;
    }

    public int getStartIndex() {
        return start.index;
    }

    public int getEndIndex() {
        return end.index;
    }

    public void setStart(CharPosition start) {
        this.start = start;
    }

    public void setEnd(CharPosition end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "TextRange{start=" + start + ", end=" + end + "}";
    }
}
