/*
 * Stand-in for io.github.rosemoe.sora.lang.analysis.StyleUpdateRange (sora editor): the lines,
 * startLine to endLine inclusive, whose styles changed.
 */
package io.github.rosemoe.sora.lang.analysis;

public class StyleUpdateRange {
    private final int startLine;
    private final int endLine;

    public StyleUpdateRange(int startLine, int endLine) {
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
