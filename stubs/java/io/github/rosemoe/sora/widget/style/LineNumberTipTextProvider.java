/*
 * Stand-in for io.github.rosemoe.sora.widget.style.LineNumberTipTextProvider (sora editor): gives
 * the text of the line-number tip shown while the editor scrolls.
 */
package io.github.rosemoe.sora.widget.style;

import io.github.rosemoe.sora.widget.CodeEditor;

public interface LineNumberTipTextProvider {
    String getCurrentText(CodeEditor editor);
}
