/*
 * Stand-in for io.github.rosemoe.sora.widget.component.EditorAutoCompletion (sora editor): the
 * completion list of a CodeEditor. After each insertion it takes the word before the cursor (as
 * the app's CompletionPrefixChecker accepts it) and starts a CompletionThread, which collects the
 * words of the text that begin with it and hands them back through the app's TaskDispatcher (kind
 * 20) to CompletionThread.showResults, which shows them in a popup list. The app's ListCallback
 * (kinds 16 and 14) hides the list when the editor loses focus or a snippet starts, through
 * onFocusChange and onSnippet.
 */
package io.github.rosemoe.sora.widget.component;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.EditorFocusChangeEvent;
import io.github.rosemoe.sora.event.SnippetEvent;
import io.github.rosemoe.sora.lang.completion.CompletionHelper;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.CompletionPrefixChecker;
import unnamed.ListCallback;
import unnamed.TaskDispatcher;

public class EditorAutoCompletion {
    private final CodeEditor editor;
    private final CompletionHelper.PrefixChecker prefixChecker = new CompletionPrefixChecker();
    private final ArrayAdapter<String> adapter;
    private final PopupWindow window;
    private volatile CompletionThread current;
    private String prefix = "";
    private boolean selecting;

    public EditorAutoCompletion(CodeEditor editor) {
        this.editor = editor;
        adapter = new ArrayAdapter<>(editor.getContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(editor.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> select(adapter.getItem(position)));
        window = new PopupWindow(list, editor.getResources().getDisplayMetrics().widthPixels / 2,
                editor.getResources().getDisplayMetrics().heightPixels / 4);
        editor.subscribeEvent(ContentChangeEvent.class, (event, unsubscribe) -> {
            // The cursor moves only after the event, so the end of the insertion is used.
            if (selecting) return;
            if (event.getAction() == ContentChangeEvent.ACTION_INSERT) requireCompletion(event.getChangeEnd());
            else hide();
        });
        editor.subscribeAlways(EditorFocusChangeEvent.class, new ListCallback(16));
        editor.subscribeAlways(SnippetEvent.class, new ListCallback(14));
    }

    /** Starts looking for completions of the word that ends at cursor. */
    public void requireCompletion(CharPosition cursor) {
        String word = CompletionHelper.computePrefix(editor.getLine(cursor.line), cursor.column,
                prefixChecker);
        if (word.isEmpty()) {
            hide();
            return;
        }
        CompletionThread thread = new CompletionThread(this, word, editor.getText().toString());
        current = thread;
        thread.start();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void hide() {
        current = null;
        if (window.isShowing()) window.dismiss();
    }

    /** Replaces the word being typed with item. */
    public void select(String item) {
        CharPosition cursor = editor.getCursorPosition();
        hide();
        // The word put in is not itself completed again.
        selecting = true;
        try {
            editor.replace(cursor.index - prefix.length(), cursor.index, item);
        } finally {
            selecting = false;
        }
    }

    private void show(String word, List<String> items) {
        prefix = word;
        adapter.clear();
        adapter.addAll(items);
        if (items.isEmpty() || !editor.isAttachedToWindow()) {
            if (window.isShowing()) window.dismiss();
            return;
        }
        CharPosition cursor = editor.getCursorPosition();
        int x = (int) editor.getCharOffsetX(cursor.line, cursor.column);
        int y = (int) (editor.getCharOffsetY(cursor.line) + editor.getRowHeight()) - editor.getHeight();
        if (window.isShowing()) window.update(editor, x, y, -1, -1);
        else window.showAsDropDown(editor, x, y);
    }

    /** The list is hidden when the editor loses focus; answers whether it was showing. */
    public static Boolean onFocusChange(EditorFocusChangeEvent event) {
        EditorAutoCompletion completion = event.getEditor().getComponent(EditorAutoCompletion.class);
        if (event.isGainFocus() || completion == null) return false;
        boolean showing = completion.isShowing();
        completion.hide();
        return showing;
    }

    /** The list is hidden while a snippet is being filled in; answers whether it was showing. */
    public static Boolean onSnippet(SnippetEvent event) {
        EditorAutoCompletion completion = event.getEditor().getComponent(EditorAutoCompletion.class);
        if (event.getAction() == SnippetEvent.ACTION_STOP || completion == null) return false;
        boolean showing = completion.isShowing();
        completion.hide();
        return showing;
    }

    /** Collects, off the UI thread, the words of a text snapshot that complete a prefix. */
    public static class CompletionThread extends Thread {
        private final EditorAutoCompletion completion;
        private final String prefix;
        private final String text;
        private final List<String> results = new ArrayList<>();

        public CompletionThread(EditorAutoCompletion completion, String prefix, String text) {
            this.completion = completion;
            this.prefix = prefix;
            this.text = text;
            setDaemon(true);
        }

        @Override
        public void run() {
            TreeSet<String> words = new TreeSet<>();
            int i = 0;
            while (i < text.length()) {
                if (!completion.prefixChecker.check(text.charAt(i))) {
                    i++;
                    continue;
                }
                int start = i;
                while (i < text.length() && completion.prefixChecker.check(text.charAt(i))) i++;
                String word = text.substring(start, i);
                if (word.length() > prefix.length() && word.startsWith(prefix)) words.add(word);
            }
            results.addAll(words);
            completion.editor.postInLifecycle(new TaskDispatcher(this, 20));
        }

        /** On the UI thread: shows the results, unless a newer request replaced this one. */
        public static void showResults(CompletionThread thread) {
            if (thread.completion.current != thread) return;
            thread.completion.show(thread.prefix, thread.results);
        }
    }
}
