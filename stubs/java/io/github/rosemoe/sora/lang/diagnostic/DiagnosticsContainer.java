/*
 * Stand-in for io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer (sora editor): the
 * problems a language found in the text, each covering a range of character indices with a
 * severity and a message.
 */
package io.github.rosemoe.sora.lang.diagnostic;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsContainer {
    public static final short SEVERITY_WARNING = 1;
    public static final short SEVERITY_ERROR = 2;

    /** One problem: text from startIndex (inclusive) to endIndex (exclusive). */
    public static final class Diagnostic {
        public final int startIndex;
        public final int endIndex;
        public final short severity;
        public final String message;

        public Diagnostic(int startIndex, int endIndex, short severity, String message) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.severity = severity;
            this.message = message;
        }
    }

    private final List<Diagnostic> diagnostics = new ArrayList<>();

    public synchronized List<Diagnostic> getDiagnostics() {
        return new ArrayList<>(diagnostics);
    }

    /** The first diagnostic covering index, or null. */
    public synchronized Diagnostic query(int index) {
        for (Diagnostic d : diagnostics) {
            if (index >= d.startIndex && index < d.endIndex) return d;
        }
        return null;
    }
}
