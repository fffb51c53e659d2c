/*
 * Serves as one Predicate class for several unrelated checks, chosen by the kind given at
 * construction. test() casts its argument to the type that kind expects and returns the result of
 * the matching check.
 */
package unnamed;

import java.util.function.Predicate;

import org.eclipse.tm4e.core.internal.utils.MoreCollections;
import org.eclipse.tm4e.languageconfiguration.internal.model.AutoClosingPair;
import org.eclipse.tm4e.languageconfiguration.internal.model.AutoClosingPairConditional;
import org.eclipse.tm4e.languageconfiguration.internal.model.CharacterPair;
import org.eclipse.tm4e.languageconfiguration.internal.model.LanguageConfiguration;
import org.eclipse.tm4e.languageconfiguration.internal.model.OnEnterRule;
import org.eclipse.tm4e.languageconfiguration.internal.supports.OnEnterSupport;

public final class ConfigPredicate implements Predicate {
    public ConfigPredicate(int kind) {
        this.kind = kind;
    }
    @Override
    public final boolean test(Object value) {
        // Kind 0 checks flag 19 on a TokenScope, and kinds 1 to 5 call LanguageConfiguration
        // helpers. Kind 6 calls MoreCollections.a, and any other value, negative included, falls
        // to OnEnterSupport.a.
        int i = kind;
        if (i == 0) {
            return ((TokenScope) value).hasFlag(19);
        }
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            return i != 6 ? OnEnterSupport.a((CharacterPair) value) : MoreCollections.a(value);
                        }
                        return LanguageConfiguration.m((CharacterPair) value);
                    }
                    return LanguageConfiguration.c((AutoClosingPair) value);
                }
                return LanguageConfiguration.j((OnEnterRule) value);
            }
            return LanguageConfiguration.d((CharacterPair) value);
        }
        return LanguageConfiguration.e((AutoClosingPairConditional) value);
    }
    public final int kind;
}
