/*
 * Supplies the line-number tip text through one shared, stateless instance. Each call reads the
 * editor's first visible line, adds one, and passes that number with "L" to Formats.concat.
 */
package io.github.rosemoe.sora.widget.style.builtin;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.style.LineNumberTipTextProvider;

import unnamed.Formats;

public final class DefaultLineNumberTip implements LineNumberTipTextProvider {

    public static final DefaultLineNumberTip INSTANCE = new DefaultLineNumberTip();

    private DefaultLineNumberTip() {
    }

    @Override
    public String getCurrentText(CodeEditor editor) {
        return Formats.concat(editor.getFirstVisibleLine() + 1, "L");
    }

}
