/*
 * Records a position in a code point buffer together with its zero-based line and column. toString
 * renders a one-line excerpt around the position with a caret under it. The excerpt stops at line
 * breaks and is cut to at most 32 code points on each side.
 */
package unnamed;

import java.io.Serializable;

public final class SourceMark implements Serializable {
    public final int position;
    public final int[] codePoints;
    public final int column;
    public final int line;

    public SourceMark(final int line, final int column, final int[] codePoints, final int position) {
        this.line = line;
        this.column = column;
        this.codePoints = codePoints;
        this.position = position;
    }

    @Override
    public final String toString() {
        int p_left = this.position;
        int p_right = this.position;
        // Фрагмент строки вокруг позиции; длинная строка обрезается с пометкой " ... "
        String snippetLeft = "";
        while (p_left > 0) {
            int codepoint = this.codePoints[p_left - 1];
            if (CharClasses.LINE_BREAKS.contains(codepoint)) {
                break;
            }
            --p_left;
            // When more than 36 code points have been taken on the left, 5 are given back to make
            // room for " ... ". With position 50 and no line break, p_left reaches 13 and then
            // becomes 18, leaving 32 code points.
            if (this.position - p_left > 36.5f) {
                snippetLeft = " ... ";
                p_left += 5;
                break;
            }
        }
        String snippetRight = "";
        while (p_right < this.codePoints.length) {
            int codepoint = this.codePoints[p_right];
            if (CharClasses.LINE_BREAKS.contains(codepoint)) {
                break;
            }
            ++p_right;
            // The right side mirrors this: p_right stops at position + 37 and drops back to
            // position + 32 before " ... " is added.
            if (p_right - this.position > 36.5f) {
                snippetRight = " ... ";
                p_right -= 5;
                break;
            }
        }
        StringBuilder msgElaboration = new StringBuilder();
        for (int i = 0; i < 4; ++i) {
            msgElaboration.append(" ");
        }
        msgElaboration.append(snippetLeft);
        for (int i = p_left; i < p_right; ++i) {
            msgElaboration.appendCodePoint(this.codePoints[i]);
        }
        msgElaboration.append(snippetRight);
        msgElaboration.append("\n");
        // The caret column is the 4-space indent plus the code points shown before position plus
        // the marker width. For the position 50 example that is 4 + 32 + 5 = 41 spaces.
        for (int i = 0; i < 4 + this.position - p_left + snippetLeft.length(); ++i) {
            msgElaboration.append(" ");
        }
        msgElaboration.append("^");
        // line and column are stored zero-based and printed one-based.
        return " in reader, line " + (this.line + 1) + ", column " + (this.column + 1) + ":\n" + msgElaboration.toString();
    }
}
