/*
 * Stand-in for io.github.rosemoe.sora.lang.styling.span.internal.SpanImpl (sora editor): a style
 * that starts at a column of a line and lasts until the next span. In this stand-in the low 32
 * bits of style are the ARGB foreground colour.
 */
package io.github.rosemoe.sora.lang.styling.span.internal;

public class SpanImpl {
    private final int column;
    private final long style;

    public SpanImpl(int column, long style) {
        this.column = column;
        this.style = style;
    }

    public int getColumn() {
        return column;
    }

    public int getForegroundColor() {
        return (int) style;
    }
}
