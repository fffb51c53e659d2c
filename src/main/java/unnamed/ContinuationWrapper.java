/*
 * Adds nothing to GeneratedMessageBuilder and only passes the MessageDefaults to the parent
 * constructor.
 */
package unnamed;

public final class ContinuationWrapper extends GeneratedMessageBuilder {
    public ContinuationWrapper(MessageDefaults completion) {
        super(completion);
    }
}
