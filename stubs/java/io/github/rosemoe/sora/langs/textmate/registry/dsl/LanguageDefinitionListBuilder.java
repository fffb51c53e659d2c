/*
 * Stand-in for io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionListBuilder
 * (sora TextMate support): language(name, block) makes a LanguageDefinitionBuilder for the name,
 * lets block fill it in, and keeps it in the list.
 */
package io.github.rosemoe.sora.langs.textmate.registry.dsl;

import java.util.ArrayList;
import java.util.List;

import unnamed.Function1;

public class LanguageDefinitionListBuilder {
    private final List<LanguageDefinitionBuilder> languages = new ArrayList<>();

    public void language(String name, Function1 block) {
        LanguageDefinitionBuilder builder = new LanguageDefinitionBuilder(name);
        block.invoke(builder);
        languages.add(builder);
    }

    public List<LanguageDefinitionBuilder> build() {
        return new ArrayList<>(languages);
    }
}
