/*
 * The failure a FutureCompleter's future gets when the completer was garbage collected before
 * completing it (kind 1), so the future fails instead of never completing.
 */
package unnamed;

public final class CompleterException extends Throwable {
    public CompleterException(String message, int kind) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // The stack of the finalizer thread says nothing about the lost completer.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
