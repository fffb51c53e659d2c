/*
 * Runs one of three route commands as a suspendable two-argument lambda chosen by action: 0 finds
 * which routing rule sends an app package to which outbound, 1 lists and filters the exits of a
 * direction, and 2 switches a direction to a named exit through the core's command client. invoke
 * builds a fresh copy with create, which keeps the action and both string arguments, then runs
 * invokeSuspend on that copy. Each branch returns a string-keyed map built with Maps.toMap. Bad
 * input and core failures are reported as ConnectionException with a code such as not_found,
 * invalid_argument or core_error.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;
import kotlin.Unit;

public final class DirectionCommand extends SuspendLambda implements Function2 {
    /**
     * 0, 1 or any other value selects the branch. primaryArg is the package or direction tag.
     * secondaryArg is the input to RouteCheck.parseIndex, the search query or the exit name,
     * depending on the branch.
     */
    public final int action;
    public final String primaryArg;
    public final String secondaryArg;

    /**
     * The arity 2 passed to the base class matches the two arguments taken by invoke.
     */
    public DirectionCommand(String primaryArg, String secondaryArg, Continuation continuation, int action) {
        super(2, continuation);
        this.action = action;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // All cases behave the same; the copy made by create keeps this action, so invokeSuspend
        // still dispatches to the right branch.
        switch (this.action) {
            case 0:
                return ((DirectionCommand) create((Continuation) completion, (ContextScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((DirectionCommand) create((Continuation) completion, (ContextScope) receiver)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DirectionCommand) create((Continuation) completion, (ContextScope) receiver)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Ignores the receiver object and copies both arguments into a new instance bound to the given
     * continuation.
     */
    @Override
    public final Continuation create(Continuation continuation, Object receiver) {
        switch (this.action) {
            case 0:
                return new DirectionCommand(this.primaryArg, this.secondaryArg, continuation, 0);
            case 1:
                return new DirectionCommand(this.primaryArg, this.secondaryArg, continuation, 1);
            default:
                return new DirectionCommand(this.primaryArg, this.secondaryArg, continuation, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.action) {
                case 0: {
                    // Rethrows a failure delivered as the resume result before any work begins.
                    Results.throwOnFailure(result);
                    // Surrounding whitespace is trimmed, so a package made only of spaces is
                    // rejected as empty.
                    String outbound = Strings2.trim(this.primaryArg).toString();
                    if (outbound.length() == 0) {
                        throw new ConnectionException("invalid_argument", "The app package is empty.");
                    }
                    RouteIndex index = RouteCheck.INSTANCE.parseIndex(this.secondaryArg);
                    // Rules are tried in list order and the first match wins. A rule matches when
                    // its apps contain the package exactly, or when any of its regex patterns is
                    // found anywhere in the package; for example, pattern google matches
                    // com.google.android.
                    Iterator iterator = index.appRules.iterator();
                    Match match;
                    while (true) {
                        if (!iterator.hasNext()) {
                            // No rule matched, so the index's default tag is reported with an
                            // empty rule name and conditional set to false.
                            String s = CommandConstants.resolveTarget(index.defaultRoute);
                            match = new Match(s, CommandConstants.resolveTargetName(index, s), "", false);
                            break;
                        }
                        AppRuleEntry rule = (AppRuleEntry) iterator.next();
                        if (!rule.packages.contains(outbound)) {
                            List patterns = rule.packageRegexes;
                            if (patterns.isEmpty()) {
                                continue;
                            }
                            Iterator iterator1 = patterns.iterator();
                            boolean matched = false;
                            while (iterator1.hasNext()) {
                                String pattern = (String) iterator1.next();
                                boolean found;
                                try {
                                    Pattern compile = Pattern.compile(pattern);
                                    found = compile.matcher(outbound).find();
                                } catch (Throwable e) {
                                    // An invalid pattern counts as no match.
                                    found = false;
                                }
                                if (found) {
                                    matched = true;
                                    break;
                                }
                            }
                            if (!matched) {
                                continue;
                            }
                        }
                        String tag2 = CommandConstants.resolveTarget(rule.outbound);
                        String direction = CommandConstants.resolveTargetName(index, tag2);
                        // In the result the rule name and target are capped at 64 characters and
                        // the app at 200.
                        String name = CommandConstants.truncate(64, rule.name);
                        match = new Match(tag2, direction, name, rule.conditional);
                        break;
                    }
                    Pair[] entries = new Pair[5];
                    String app = CommandConstants.truncate(200, outbound);
                    entries[0] = new Pair("app", app);
                    String target = CommandConstants.truncate(64, match.target);
                    entries[1] = new Pair("target", target);
                    String targetName = match.targetName;
                    entries[2] = new Pair("target_name", targetName);
                    String ruleName = match.ruleName;
                    entries[3] = new Pair("rule_name", ruleName);
                    Boolean conditional = match.conditional;
                    entries[4] = new Pair("conditional", conditional);
                    return Maps.toMap(entries);
                }
                case 1: {
                    Results.throwOnFailure(result);
                    // The group map read from the core may be null; exits then come from
                    // getGroupMembers, and finally from an empty list.
                    LinkedHashMap indexGroups = RouteCheck.INSTANCE.readOutboundGroups();
                    String groupTag = RouteCheck.INSTANCE.validateTag(indexGroups, this.primaryArg);
                    if (groupTag == null) {
                        throw new ConnectionException("not_found", "No such direction.");
                    }
                    OutboundGroup directionState = indexGroups != null ? (OutboundGroup) indexGroups.get(groupTag) : null;
                    List exits = directionState != null ? directionState.members : null;
                    if (exits == null) {
                        exits = RouteCheck.INSTANCE.getGroupMembers(groupTag);
                        if (exits == null) {
                            exits = EmptyList.INSTANCE;
                        }
                    }
                    // Both the trimmed query and each exit are lower-cased with Locale.ROOT, so
                    // filtering is a case-insensitive substring match that does not depend on the
                    // device locale; an empty query keeps every exit.
                    String query = this.secondaryArg != null ? Strings2.trim(this.secondaryArg).toString() : "";
                    String lowerQuery = query.toLowerCase(Locale.ROOT);
                    if (lowerQuery.length() != 0) {
                        Iterator iterator2 = exits.iterator();
                        ArrayList arrayList = new ArrayList();
                        while (iterator2.hasNext()) {
                            Object next = iterator2.next();
                            String lowerCase = ((String) next).toLowerCase(Locale.ROOT);
                            if (Strings2.contains(lowerCase, lowerQuery, false)) {
                                arrayList.add(next);
                            }
                        }
                        exits = arrayList;
                    }
                    // At most 200 exits are returned, each cut to 64 characters, while total and
                    // truncated describe the whole filtered list: 250 matches yield 200 names,
                    // total 250 and truncated true.
                    Iterable iterable2 = Lists.take(200, exits);
                    ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(iterable2, 10));
                    Iterator iterator3 = iterable2.iterator();
                    while (iterator3.hasNext()) {
                        Object next2 = iterator3.next();
                        Object exit = CommandConstants.truncate(64, (String) next2);
                        arrayList2.add(exit);
                    }
                    int size = exits.size();
                    boolean truncated = exits.size() > 200;
                    Pair[] entries = new Pair[4];
                    String direction2 = CommandConstants.truncate(64, groupTag);
                    entries[0] = new Pair("direction", direction2);
                    entries[1] = new Pair("exits", arrayList2);
                    Integer inTotal = new Integer(size);
                    entries[2] = new Pair("total", inTotal);
                    entries[3] = new Pair("truncated", truncated);
                    return Maps.toMap(entries);
                }
                default: {
                    Results.throwOnFailure(result);
                    // Called before the groups are read; the manager it returns supplies the
                    // command client used to switch the exit.
                    BoxService connectManager = RouteCheck.INSTANCE.requireCore();
                    LinkedHashMap indexGroups2 = RouteCheck.INSTANCE.readOutboundGroups();
                    if (indexGroups2 == null) {
                        throw new ConnectionException("core_error", "The VPN core is not reachable yet. Try again in a few seconds.");
                    }
                    String groupTag2 = RouteCheck.INSTANCE.validateTag(indexGroups2, this.primaryArg);
                    // The tag must both validate and be a key of the group map; otherwise
                    // not_found is thrown at the end of the branch.
                    if (groupTag2 != null && (indexGroups2.containsKey(groupTag2) ? Boolean.TRUE : null) != null) {
                        Object stateEntry = indexGroups2.get(groupTag2);
                        if (stateEntry == null && !indexGroups2.containsKey(groupTag2)) {
                            throw new NoSuchElementException("Key " + groupTag2 + " is missing in the map.");
                        }
                        OutboundGroup directionState2 = (OutboundGroup) stateEntry;
                        Iterable iterable3 = directionState2.members;
                        Iterator iterator4 = iterable3.iterator();
                        String exit2 = null;
                        while (true) {
                            if (!iterator4.hasNext()) {
                                break;
                            }
                            Object next3 = iterator4.next();
                            // An exact name match is tried first. Failing that, an exit whose
                            // 64-character truncated form equals the argument is accepted, so a
                            // name as returned by the listing branch still resolves.
                            if (PluginHelpers.equalsNullable((String) next3, this.secondaryArg)) {
                                exit2 = (String) next3;
                                break;
                            }
                        }
                        if (exit2 == null) {
                            Iterator iterator5 = iterable3.iterator();
                            while (true) {
                                if (!iterator5.hasNext()) {
                                    break;
                                }
                                Object next4 = iterator5.next();
                                if (PluginHelpers.equalsNullable(CommandConstants.truncate(64, (String) next4), this.secondaryArg)) {
                                    exit2 = (String) next4;
                                    break;
                                }
                            }
                            if (exit2 == null) {
                                throw new ConnectionException("not_found", "No such exit in this direction.");
                            }
                        }
                        if (!directionState2.selectable) {
                            throw new ConnectionException("invalid_argument", "This direction picks its exit automatically.");
                        }
                        // Choosing the exit that is already selected makes no core call and
                        // reports changed as false.
                        boolean changed = !directionState2.selected.equals(exit2);
                        String error;
                        if (!changed) {
                            error = null;
                        } else {
                            // A missing client or an exception from selectOutbound becomes an
                            // error message, which is cut to 200 characters and thrown as
                            // core_error; a null exception message becomes failed.
                            CommandClient client = AppLog.ensurePingClient(connectManager.commandClientRef);
                            if (client != null) {
                                try {
                                    client.selectOutbound(groupTag2, exit2);
                                    error = null;
                                } catch (Throwable e) {
                                    Log.w("BoxCommandClient", "selectOutbound failed: " + e.getMessage());
                                    error = e.getMessage();
                                    if (error == null) {
                                        error = "failed";
                                    }
                                }
                            } else {
                                error = "no command client";
                            }
                        }
                        if (error != null) {
                            String message = CommandConstants.truncate(200, error);
                            throw new ConnectionException("core_error", message);
                        }
                        Pair[] entries = new Pair[3];
                        String direction3 = CommandConstants.truncate(64, groupTag2);
                        entries[0] = new Pair("direction", direction3);
                        String exit3 = CommandConstants.truncate(64, exit2);
                        entries[1] = new Pair("exit", exit3);
                        Boolean inChanged = changed;
                        entries[2] = new Pair("changed", inChanged);
                        return Maps.toMap(entries);
                    }
                    throw new ConnectionException("not_found", "No such direction.");
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, ConnectionException included, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
