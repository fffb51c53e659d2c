/*
 * Stands in for the gomobile binding's CommandClientOptions: which streams (Libbox.Command*) a
 * CommandClient receives after connect, how often, and whether DNS reports carry their answers.
 */
package io.nekohasekai.libbox;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CommandClientOptions {
    final Set<Integer> commands = new LinkedHashSet<>();
    long statusInterval = 1_000_000_000L;
    boolean dnsIncludeAnswers;

    public CommandClientOptions() {
    }

    public void addCommand(int command) {
        commands.add(command);
    }

    public void setStatusInterval(long nanos) {
        statusInterval = nanos;
    }

    public void setDNSIncludeAnswers(boolean v) {
        dnsIncludeAnswers = v;
    }
}
