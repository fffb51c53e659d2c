/*
 * A completion handler kept by a job: invoke runs it with the cause (null for normal completion);
 * isOnCancelling says whether it fires when cancelling starts rather than at completion.
 */
package unnamed;

public abstract class CompletionNode {
    public abstract boolean isOnCancelling();

    public abstract void invoke(Throwable cause);
}
