/*
 * Optional second sink for command-client log lines; when set, each logged line is also passed to
 * it.
 */
package unnamed;

public final class CommandClientLog {
    public static volatile ListCallback sink;
}
