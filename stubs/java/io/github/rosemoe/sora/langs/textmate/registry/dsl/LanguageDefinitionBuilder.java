/*
 * Stand-in for io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionBuilder (sora
 * TextMate support): takes one language's grammar file, scope name and language configuration
 * file, as asset paths. Nothing reads a definition back, so it keeps none of them.
 */
package io.github.rosemoe.sora.langs.textmate.registry.dsl;

public class LanguageDefinitionBuilder {
    public void setGrammar(String grammar) {
    }

    public void setScopeName(String scopeName) {
    }

    public void setLanguageConfiguration(String languageConfiguration) {
    }
}
