/*
 * Stand-in for io.github.rosemoe.sora.text.CharPosition (sora editor): a place in the editor's
 * text, as a character index and as a zero-based line and column.
 */
package io.github.rosemoe.sora.text;

public class CharPosition {
    public int index;
    public int line;
    public int column;

    public CharPosition(int line, int column, int index) {
        this.line = line;
        this.column = column;
        this.index = index;
    }
}
