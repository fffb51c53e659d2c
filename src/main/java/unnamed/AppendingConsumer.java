/*
 * Appends each value it receives to a shared StringBuilder, with a format chosen by kind.
 */
package unnamed;

import java.util.function.Consumer;

public final class AppendingConsumer implements Consumer {
    public final int kind;
    public final StringBuilder builder;

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        StringBuilder builder = this.builder;
        // Kinds 0 and 2 append the value as a Token after " &". Kind 1 and every other kind wrap
        // it as a String, so "x" appends " <x>". A value of the wrong type makes the cast throw
        // ClassCastException.
        switch (kind) {
            case 0:
                builder.append(" &" + (Token) value);
                break;
            case 1:
                builder.append(" <" + (String) value + ">");
                break;
            case 2:
                builder.append(" &" + (Token) value);
                break;
            default:
                builder.append(" <" + (String) value + ">");
        }
    }

    public AppendingConsumer(StringBuilder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }
}
