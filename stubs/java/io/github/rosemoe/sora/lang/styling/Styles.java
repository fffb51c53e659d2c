/*
 * Stand-in for io.github.rosemoe.sora.lang.styling.Styles (sora editor): the spans of each line,
 * as a language analyser produced them, in column order.
 */
package io.github.rosemoe.sora.lang.styling;

import io.github.rosemoe.sora.lang.styling.span.internal.SpanImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Styles {
    private final List<List<SpanImpl>> lines = new ArrayList<>();

    /** Adds a span to line, keeping the line's spans in column order. */
    public void addSpan(int line, SpanImpl span) {
        while (lines.size() <= line) {
            lines.add(new ArrayList<>());
        }
        List<SpanImpl> spans = lines.get(line);
        int at = spans.size();
        while (at > 0 && spans.get(at - 1).getColumn() > span.getColumn()) {
            at--;
        }
        spans.add(at, span);
    }

    public List<SpanImpl> getSpans(int line) {
        return line < lines.size() ? lines.get(line) : Collections.emptyList();
    }

    public int getLineCount() {
        return lines.size();
    }
}
