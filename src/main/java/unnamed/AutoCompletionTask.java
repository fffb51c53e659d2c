/*
 * Runs one of three actions on an EditorAutoCompletion, chosen by the action number fixed when the
 * task is built.
 */
package unnamed;

import io.github.rosemoe.sora.widget.component.EditorAutoCompletion;

public final class AutoCompletionTask implements Runnable {
    /**
     * Values 0 and 1 call the completion's static helpers; any other value hides the completion.
     */
    public final int action;
    public final EditorAutoCompletion completion;

    public AutoCompletionTask(EditorAutoCompletion completion, int action) {
        this.action = action;
        this.completion = completion;
    }

    @Override
    public final void run() {
        EditorAutoCompletion completion = this.completion;
        switch (this.action) {
            case 0:
                EditorAutoCompletion.d(completion);
                return;
            case 1:
                EditorAutoCompletion.e(completion);
                return;
            default:
                completion.hide();
                return;
        }
    }
}
