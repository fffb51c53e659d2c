/*
 * Stand-in for io.github.rosemoe.sora.widget.SelectionMovement (sora editor): the ways the cursor
 * moves through the text. Each movement's function is the app's DispatchPairFunction of kind 9
 * to 22, which calls the matching static helper here (left, right, up, ...) with the editor and
 * the position.
 */
package io.github.rosemoe.sora.widget;

import io.github.rosemoe.sora.text.CharPosition;

import unnamed.DispatchPairFunction;

public enum SelectionMovement {
    UP(9),
    DOWN(10),
    LEFT(11),
    RIGHT(12),
    LINE_START(13),
    LINE_END(14),
    PAGE_UP(15),
    PAGE_DOWN(16),
    PAGE_TOP(17),
    PAGE_BOTTOM(18),
    TEXT_START(19),
    TEXT_END(20),
    NEXT_WORD_BOUNDARY(21),
    PREVIOUS_WORD_BOUNDARY(22);

    private final DispatchPairFunction function;

    SelectionMovement(int kind) {
        this.function = new DispatchPairFunction(kind);
    }

    /** Where the cursor goes from pos with this movement. */
    public CharPosition getPositionAfterMovement(CodeEditor editor, CharPosition pos) {
        return (CharPosition) function.apply(editor, pos);
    }

    /** One character left, across line breaks. */
    public static CharPosition left(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.index - 1);
    }

    /** To the end of the next word, or past the next run of other characters. */
    public static CharPosition nextWordBoundary(CodeEditor editor, CharPosition pos) {
        CharSequence text = editor.getText();
        int i = pos.index;
        int length = text.length();
        if (i < length && Character.isJavaIdentifierPart(text.charAt(i))) {
            while (i < length && Character.isJavaIdentifierPart(text.charAt(i))) i++;
        } else if (i < length) {
            i++;
            while (i < length && !Character.isJavaIdentifierPart(text.charAt(i))
                    && !Character.isWhitespace(text.charAt(i))) i++;
        }
        return editor.getCharPosition(i);
    }

    /** One line down, keeping the column where the line allows. */
    public static CharPosition down(CodeEditor editor, CharPosition pos) {
        if (pos.line + 1 >= editor.getLineCount()) {
            return editor.getCharPosition(pos.line, editor.getLineLength(pos.line));
        }
        return editor.getCharPosition(pos.line + 1, pos.column);
    }

    /** The start of the text. */
    public static CharPosition textStart(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(0);
    }

    /** One page down. */
    public static CharPosition pageDown(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.line + editor.getVisibleLineCount(), pos.column);
    }

    /** One character right, across line breaks. */
    public static CharPosition right(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.index + 1);
    }

    /** To the start of the previous word, or before the previous run of other characters. */
    public static CharPosition previousWordBoundary(CodeEditor editor, CharPosition pos) {
        CharSequence text = editor.getText();
        int i = pos.index;
        if (i > 0 && Character.isJavaIdentifierPart(text.charAt(i - 1))) {
            while (i > 0 && Character.isJavaIdentifierPart(text.charAt(i - 1))) i--;
        } else if (i > 0) {
            i--;
            while (i > 0 && !Character.isJavaIdentifierPart(text.charAt(i - 1))
                    && !Character.isWhitespace(text.charAt(i - 1))) i--;
        }
        return editor.getCharPosition(i);
    }

    /** One page up. */
    public static CharPosition pageUp(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.line - editor.getVisibleLineCount(), pos.column);
    }

    /** The first visible line, keeping the column. */
    public static CharPosition pageTop(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(editor.getFirstVisibleLine(), pos.column);
    }

    /** The last visible line, keeping the column. */
    public static CharPosition pageBottom(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(
                editor.getFirstVisibleLine() + editor.getVisibleLineCount() - 1, pos.column);
    }

    /** The end of the text. */
    public static CharPosition textEnd(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(editor.getText().length());
    }

    /** The end of the line. */
    public static CharPosition lineEnd(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.line, editor.getLineLength(pos.line));
    }

    /** The start of the line. */
    public static CharPosition lineStart(CodeEditor editor, CharPosition pos) {
        return editor.getCharPosition(pos.line, 0);
    }

    /** One line up, keeping the column where the line allows. */
    public static CharPosition up(CodeEditor editor, CharPosition pos) {
        if (pos.line == 0) {
            return editor.getCharPosition(0);
        }
        return editor.getCharPosition(pos.line - 1, pos.column);
    }
}
