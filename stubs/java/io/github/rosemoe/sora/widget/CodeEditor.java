/*
 * Stand-in for io.github.rosemoe.sora.widget.CodeEditor (sora editor): a real View that holds and
 * draws a text in a monospace font, with a cursor or selection, per-line style spans and
 * diagnostics. Edits and cursor moves are dispatched as events to the receivers subscribed on
 * its EventManager; its components (auto completion, diagnostic tooltip, text action window,
 * magnifier) are made with it and found by class. Work handed to the UI thread goes through the
 * app's TaskDispatcher and DispatchTask runnables, wrapped in its EditorRunnable; they call back
 * the static helpers here and in the parts.
 */
package io.github.rosemoe.sora.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.EditorFocusChangeEvent;
import io.github.rosemoe.sora.event.EditorFormatEvent;
import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventManager;
import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.HoverEvent;
import io.github.rosemoe.sora.event.SelectionChangeEvent;
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.lang.styling.span.internal.SpanImpl;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.component.EditorAutoCompletion;
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;
import io.github.rosemoe.sora.widget.component.Magnifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EditorRunnable;
import unnamed.Function1;
import unnamed.TaskDispatcher;

/**
 * Unlike sora's CodeEditor, this stub's getText returns a String copy rather than the editor's
 * live Content, it keeps no undo history, draws no line numbers and offers no word wrap, and a
 * touch drag moves the selection end under the magnifier instead of scrolling the view.
 */
public class CodeEditor extends View {
    private static final String TAG = "CodeEditor";

    private final StringBuilder text = new StringBuilder();
    /** Index of the first character of each line. */
    private final List<Integer> lineStarts = new ArrayList<>();
    private int selectionStart;
    private int selectionEnd;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final EventManager eventManager = new EventManager();
    private final Map<Class<?>, Object> components = new HashMap<>();
    private Styles styles;
    private DiagnosticsContainer diagnostics;
    private boolean layoutStale;
    private boolean released;

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
        lineStarts.add(0);
        components.put(EditorAutoCompletion.class, new EditorAutoCompletion(this));
        components.put(EditorDiagnosticTooltipWindow.class, new EditorDiagnosticTooltipWindow(this));
        components.put(EditorTextActionWindow.class, new EditorTextActionWindow(this));
        components.put(Magnifier.class, new Magnifier(this));
    }

    // ---- events and components ----

    public <T extends Event> void subscribeEvent(Class<T> type, EventReceiver<T> receiver) {
        eventManager.subscribeEvent(type, receiver);
    }

    /** Subscribes a one-argument function that sees every event of the class. */
    public <T extends Event> void subscribeAlways(Class<T> type, Function1 receiver) {
        eventManager.subscribeEvent(type, (event, unsubscribe) -> receiver.invoke(event));
    }

    public int dispatchEvent(Event event) {
        return eventManager.dispatchEvent(event);
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> type) {
        return (T) components.get(type);
    }

    // ---- text ----

    public CharSequence getText() {
        return text.toString();
    }

    public int getLineCount() {
        return lineStarts.size();
    }

    /** Characters of line, without its line break. */
    public int getLineLength(int line) {
        int end = line + 1 < lineStarts.size() ? lineStarts.get(line + 1) - 1 : text.length();
        return end - lineStarts.get(line);
    }

    public CharSequence getLine(int line) {
        int start = lineStarts.get(line);
        return text.subSequence(start, start + getLineLength(line));
    }

    /** The position of a character index, clamped to the text. */
    public CharPosition getCharPosition(int index) {
        index = Math.max(0, Math.min(index, text.length()));
        int lo = 0;
        int hi = lineStarts.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (lineStarts.get(mid) <= index) lo = mid;
            else hi = mid - 1;
        }
        return new CharPosition(lo, index - lineStarts.get(lo), index);
    }

    /** The position at line and column, both clamped to the text. */
    public CharPosition getCharPosition(int line, int column) {
        line = Math.max(0, Math.min(line, lineStarts.size() - 1));
        column = Math.max(0, Math.min(column, getLineLength(line)));
        return new CharPosition(line, column, lineStarts.get(line) + column);
    }

    /** Replaces the text from start to end with replacement, and puts the cursor after it. */
    public void replace(int start, int end, CharSequence replacement) {
        int from = Math.max(0, Math.min(start, end));
        int to = Math.min(text.length(), Math.max(start, end));
        CharPosition startPos = getCharPosition(from);
        if (to > from) {
            CharPosition endPos = getCharPosition(to);
            text.delete(from, to);
            computeLines();
            dispatchEvent(new ContentChangeEvent(this, ContentChangeEvent.ACTION_DELETE, startPos,
                    endPos));
        }
        if (replacement.length() > 0) {
            text.insert(from, replacement);
            computeLines();
            dispatchEvent(new ContentChangeEvent(this, ContentChangeEvent.ACTION_INSERT, startPos,
                    getCharPosition(from + replacement.length())));
        }
        layoutStale = true;
        postInLifecycle(new TaskDispatcher(this, 22));
        setSelectionRegion(from + replacement.length(), from + replacement.length());
    }

    /** Types text over the selection. */
    public void insertText(CharSequence typed) {
        replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
                typed);
    }

    /** Deletes the selection, or the character before the cursor. */
    public void deleteText() {
        int left = Math.min(selectionStart, selectionEnd);
        int right = Math.max(selectionStart, selectionEnd);
        if (left == right && left > 0) left--;
        replace(left, right, "");
    }

    private void computeLines() {
        lineStarts.clear();
        lineStarts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') lineStarts.add(i + 1);
        }
    }

    // ---- selection ----

    public CharPosition getCursorPosition() {
        return getCharPosition(selectionEnd);
    }

    public CharPosition getSelectionLeft() {
        return getCharPosition(Math.min(selectionStart, selectionEnd));
    }

    public CharPosition getSelectionRight() {
        return getCharPosition(Math.max(selectionStart, selectionEnd));
    }

    public boolean isTextSelected() {
        return selectionStart != selectionEnd;
    }

    public CharSequence getSelectedText() {
        return text.subSequence(getSelectionLeft().index, getSelectionRight().index).toString();
    }

    /** Selects from start to end (the cursor), clamped to the text. */
    public void setSelectionRegion(int start, int end) {
        selectionStart = Math.max(0, Math.min(start, text.length()));
        selectionEnd = Math.max(0, Math.min(end, text.length()));
        dispatchEvent(new SelectionChangeEvent(this, getSelectionLeft(), getSelectionRight()));
        invalidate();
    }

    public void selectAll() {
        setSelectionRegion(0, text.length());
    }

    /** Moves the cursor as movement says, dropping any selection. */
    public void moveSelection(SelectionMovement movement) {
        CharPosition target = movement.getPositionAfterMovement(this, getCursorPosition());
        setSelectionRegion(target.index, target.index);
    }

    // ---- styles and diagnostics ----

    public void setStyles(Styles styles) {
        this.styles = styles;
        invalidate();
    }

    public DiagnosticsContainer getDiagnostics() {
        return diagnostics;
    }

    public void setDiagnostics(DiagnosticsContainer diagnostics) {
        this.diagnostics = diagnostics;
        invalidate();
    }

    // ---- layout and drawing ----

    public int getRowHeight() {
        return (int) Math.ceil(textPaint.getFontSpacing());
    }

    public int getFirstVisibleLine() {
        return Math.max(0, Math.min(getScrollY() / getRowHeight(), getLineCount() - 1));
    }

    public int getVisibleLineCount() {
        return Math.max(1, getHeight() / getRowHeight());
    }

    /** The x offset, in this view, where column of line begins. */
    public float getCharOffsetX(int line, int column) {
        int start = lineStarts.get(line);
        return getPaddingLeft() - getScrollX() + textPaint.measureText(text, start, start + column);
    }

    /** The top, in this view, of line. */
    public float getCharOffsetY(int line) {
        return getPaddingTop() - getScrollY() + (float) line * getRowHeight();
    }

    /** The text position nearest to the point (x, y) of this view. */
    public CharPosition getPointPosition(float x, float y) {
        int line = (int) ((y + getScrollY() - getPaddingTop()) / getRowHeight());
        line = Math.max(0, Math.min(line, getLineCount() - 1));
        CharSequence content = getLine(line);
        float width = x + getScrollX() - getPaddingLeft();
        int column = 0;
        while (column < content.length()) {
            float before = textPaint.measureText(content, 0, column);
            float after = textPaint.measureText(content, 0, column + 1);
            if (width < (before + after) / 2) break;
            column++;
        }
        return getCharPosition(line, column);
    }

    /** Asks for a new layout once after the text changed. */
    public void requestLayoutIfNeeded() {
        if (layoutStale) {
            layoutStale = false;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int line = 0; line < getLineCount(); line++) {
            widest = Math.max(widest, textPaint.measureText(getLine(line).toString()));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = getLineCount() * getRowHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getRowHeight();
        int first = getFirstVisibleLine();
        int last = Math.min(getLineCount() - 1, first + getVisibleLineCount() + 1);
        CharPosition left = getSelectionLeft();
        CharPosition right = getSelectionRight();
        for (int line = first; line <= last; line++) {
            float top = getCharOffsetY(line);
            float baseline = top - textPaint.ascent();
            CharSequence content = getLine(line);
            int lineStart = lineStarts.get(line);
            // Selection background.
            if (left.index != right.index && line >= left.line && line <= right.line) {
                int from = line == left.line ? left.column : 0;
                int to = line == right.line ? right.column : content.length();
                markPaint.setColor(0x6633B5E5);
                canvas.drawRect(getCharOffsetX(line, from), top, getCharOffsetX(line, to),
                        top + rowHeight, markPaint);
            }
            // Text, coloured span by span.
            List<SpanImpl> spans = styles == null ? null : styles.getSpans(line);
            if (spans == null || spans.isEmpty()) {
                canvas.drawText(content, 0, content.length(), getCharOffsetX(line, 0), baseline,
                        textPaint);
            } else {
                int defaultColor = textPaint.getColor();
                if (spans.get(0).getColumn() > 0) {
                    int end = Math.min(spans.get(0).getColumn(), content.length());
                    canvas.drawText(content, 0, end, getCharOffsetX(line, 0), baseline, textPaint);
                }
                for (int i = 0; i < spans.size(); i++) {
                    int from = Math.min(spans.get(i).getColumn(), content.length());
                    int to = i + 1 < spans.size()
                            ? Math.min(spans.get(i + 1).getColumn(), content.length())
                            : content.length();
                    if (to <= from) continue;
                    textPaint.setColor(spans.get(i).getForegroundColor());
                    canvas.drawText(content, from, to, getCharOffsetX(line, from), baseline,
                            textPaint);
                }
                textPaint.setColor(defaultColor);
            }
            // Diagnostics, underlined.
            if (diagnostics != null) {
                int lineEnd = lineStart + content.length();
                for (DiagnosticsContainer.Diagnostic d : diagnostics.getDiagnostics()) {
                    int from = Math.max(d.startIndex, lineStart);
                    int to = Math.min(d.endIndex, lineEnd);
                    if (to <= from) continue;
                    markPaint.setColor(d.severity == DiagnosticsContainer.SEVERITY_ERROR
                            ? Color.RED : d.severity == DiagnosticsContainer.SEVERITY_WARNING
                            ? 0xFFFFA000 : Color.GRAY);
                    canvas.drawRect(getCharOffsetX(line, from - lineStart), top + rowHeight - 3,
                            getCharOffsetX(line, to - lineStart), top + rowHeight, markPaint);
                }
            }
        }
        // Cursor.
        if (isFocused() && left.index == right.index) {
            CharPosition cursor = getCursorPosition();
            float x = getCharOffsetX(cursor.line, cursor.column);
            float top = getCharOffsetY(cursor.line);
            markPaint.setColor(Color.BLACK);
            canvas.drawRect(x, top, x + 2, top + rowHeight, markPaint);
        }
    }

    // ---- input ----

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        dispatchEvent(new EditorFocusChangeEvent(this, gainFocus));
        invalidate();
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        dispatchEvent(new HoverEvent(this, event));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharPosition pos = getPointPosition(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                setSelectionRegion(pos.index, pos.index);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging selects from where the touch began, under a magnifier.
                setSelectionRegion(selectionStart, pos.index);
                getComponent(Magnifier.class).show(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getComponent(Magnifier.class).dismiss();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(SelectionMovement.UP);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(SelectionMovement.DOWN);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveSelection(event.isCtrlPressed() ? SelectionMovement.PREVIOUS_WORD_BOUNDARY
                        : SelectionMovement.LEFT);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveSelection(event.isCtrlPressed() ? SelectionMovement.NEXT_WORD_BOUNDARY
                        : SelectionMovement.RIGHT);
                return true;
            case KeyEvent.KEYCODE_MOVE_HOME:
                moveSelection(event.isCtrlPressed() ? SelectionMovement.TEXT_START
                        : SelectionMovement.LINE_START);
                return true;
            case KeyEvent.KEYCODE_MOVE_END:
                moveSelection(event.isCtrlPressed() ? SelectionMovement.TEXT_END
                        : SelectionMovement.LINE_END);
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
                moveSelection(SelectionMovement.PAGE_UP);
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                moveSelection(SelectionMovement.PAGE_DOWN);
                return true;
            case KeyEvent.KEYCODE_DEL:
                deleteText();
                return true;
            case KeyEvent.KEYCODE_ENTER:
                insertText("\n");
                return true;
            default:
                int unicode = event.getUnicodeChar();
                if (unicode > 0) {
                    insertText(String.valueOf((char) unicode));
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    // ---- lifecycle ----

    /** Posts task to the UI thread, to run only if the editor is not released by then. */
    public void postInLifecycle(Runnable task) {
        post(new EditorRunnable(this, task, 0));
    }

    // ---- helpers run through the app's dispatch runnables ----

    /** A task posted with postInLifecycle: runs unless the editor was released. */
    public static void runPosted(CodeEditor editor, Runnable task) {
        if (!editor.released) {
            task.run();
        }
    }

    /** A delayed task (the app's EditorRunnable kind 1): runs unless the editor was released. */
    public static void runDelayed(CodeEditor editor, Runnable task) {
        if (!editor.released) {
            task.run();
        }
    }

    /** A formatting pass failed: logged, and told to the receivers as an unsuccessful format. */
    public static void onFormatFailed(CodeEditor editor, Throwable error) {
        Log.w(TAG, "Formatting failed", error);
        editor.dispatchEvent(new EditorFormatEvent(editor, false));
    }
}
