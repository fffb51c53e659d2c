/*
 * Which of the app's processes this is, read from the process name's suffix: Bg for ":bg", Ui for
 * ":ui", Unnamed for any other. The order matters: BoxApplication.onCreate branches on the
 * ordinal (0 :bg, 1 :ui, 2 other).
 */
package unnamed;

public enum ProcessType {
    Bg,
    Ui,
    Unnamed
}
