/*
 * Dispatches one Function over nine unrelated conversions, chosen by the selector fixed at
 * construction, so a single class can be passed wherever any of them is needed. apply casts its
 * argument to the type each case expects and returns that case's result.
 */
package unnamed;

import io.github.rosemoe.sora.lang.completion.IdentifierAutoComplete;

import java.util.ArrayList;
import java.util.function.Function;

import org.eclipse.tm4e.core.internal.grammar.BalancedBracketSelectors;
import org.eclipse.tm4e.core.internal.matcher.MatcherWithPriority;
import org.eclipse.tm4e.core.internal.utils.ObjectCloner;
import org.eclipse.tm4e.core.internal.utils.RegexSource;
import org.eclipse.tm4e.languageconfiguration.internal.model.CharacterPair;
import org.eclipse.tm4e.languageconfiguration.internal.supports.CharacterPairSupport;

public final class MappingFunction implements Function {
    /**
     * Fixed at construction; 0 to 8 pick a case in apply, and any other value falls through to
     * toString.
     */
    public final int selector;

    public MappingFunction(int n) {
        this.selector = n;
    }

    @Override
    public final Object apply(Object obj) {
        // Each case casts obj to the type its callee takes, so an argument of the wrong type fails
        // with ClassCastException.
        switch (this.selector) {
            case 0:
                return BalancedBracketSelectors.c((MatcherWithPriority)obj);
            case 1:
                return BalancedBracketSelectors.a((String)obj);
            case 2:
                return BalancedBracketSelectors.e((MatcherWithPriority)obj);
            case 3:
                // The cast still rejects a non-Character argument, but the returned list is always
                // new and empty.
                Character c = (Character)obj;
                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                return arrayList;
            case 4:
                return RegexSource.escapeRegExpCharacters((String)obj);
            case 5:
                return CharacterPairSupport.a((CharacterPair)obj);
            case 6:
                return ((Node)obj).value;
            case 7:
                return IdentifierAutoComplete.SyncIdentifiers.a((String)obj);
            case 8:
                return ObjectCloner.c((Class)obj);
        }
        // Reached only for selectors outside 0 to 8; a null obj throws NullPointerException here.
        return obj.toString();
    }
}
