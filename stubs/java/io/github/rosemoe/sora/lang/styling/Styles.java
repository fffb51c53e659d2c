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

    public List<SpanImpl> getSpans(int line) {
        return line < lines.size() ? lines.get(line) : Collections.emptyList();
    }
}
