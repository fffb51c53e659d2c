/*
 * One app rule of the routing index: its name, the package names and package name patterns it
 * matches, the outbound it sends them to, and whether it applies only under a condition.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AppRuleEntry {
    public final String name;
    public final ArrayList<String> packages;
    public final ArrayList<String> packageRegexes;
    public final String outbound;
    public final boolean conditional;

    public AppRuleEntry(String name, List<String> packages, List<String> packageRegexes, String outbound, boolean conditional) {
        this.name = name;
        this.packages = new ArrayList<>(packages);
        this.packageRegexes = new ArrayList<>(packageRegexes);
        this.outbound = outbound;
        this.conditional = conditional;
    }
}
