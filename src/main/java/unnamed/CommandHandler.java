/*
 * Command-client handler for short-lived clients that only make calls: it logs connect and
 * disconnect with its generation and ignores streamed updates.
 */
package unnamed;

public final class CommandHandler extends LoggingCommandClientHandler {
    public CommandHandler(int generation) {
        super(generation);
    }
}
