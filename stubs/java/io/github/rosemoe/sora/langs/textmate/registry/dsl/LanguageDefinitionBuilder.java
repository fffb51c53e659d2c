/*
 * Stand-in for io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionBuilder (sora
 * TextMate support): collects one language's grammar file, scope name and language
 * configuration file, as asset paths.
 */
package io.github.rosemoe.sora.langs.textmate.registry.dsl;

public class LanguageDefinitionBuilder {
    private final String name;
    private String grammar;
    private String scopeName;
    private String languageConfiguration;

    public LanguageDefinitionBuilder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getGrammar() {
        return grammar;
    }

    public void setGrammar(String grammar) {
        this.grammar = grammar;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public String getLanguageConfiguration() {
        return languageConfiguration;
    }

    public void setLanguageConfiguration(String languageConfiguration) {
        this.languageConfiguration = languageConfiguration;
    }
}
