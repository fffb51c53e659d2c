/*
 * Stand-in for io.github.rosemoe.sora.text.CharPosition (sora editor): a place in the editor's
 * text, as a character index and as a zero-based line and column.
 */
package io.github.rosemoe.sora.text;

public class CharPosition {
    public int index;
    public int line;
    public int column;

    public CharPosition() {
    }

    public CharPosition(int line, int column, int index) {
        this.line = line;
        this.column = column;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CharPosition)) return false;
        CharPosition p = (CharPosition) o;
        return p.index == index && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return (index * 31 + line) * 31 + column;
    }

    @Override
    public String toString() {
        return "CharPosition(line = " + line + ",column = " + column + ",index = " + index + ")";
    }
}
