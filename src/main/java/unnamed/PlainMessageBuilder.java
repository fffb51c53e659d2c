/*
 * Adds nothing to GeneratedMessageBuilder and only passes the MessageDefaults to the parent
 * constructor.
 */
package unnamed;

public final class PlainMessageBuilder extends GeneratedMessageBuilder {
    public PlainMessageBuilder(MessageDefaults completion) {
        super(completion);
    }
}
