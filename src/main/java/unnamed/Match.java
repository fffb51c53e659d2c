/*
 * Which rule routes an app where: the target (a direction tag, "direct" or "block"), its display
 * name, the name of the rule that matched ("" for the default route) and whether that rule applies
 * only under a condition.
 */
package unnamed;

public final class Match {
    public final String target;
    public final String targetName;
    public final String ruleName;
    public final boolean conditional;

    public Match(String target, String targetName, String ruleName, boolean conditional) {
        this.target = target;
        this.targetName = targetName;
        this.ruleName = ruleName;
        this.conditional = conditional;
    }
}
