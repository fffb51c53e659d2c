/*
 * Stand-in for io.github.rosemoe.sora.langs.textmate.registry.dsl.LanguageDefinitionListBuilder
 * (sora TextMate support): language(name, block) makes a LanguageDefinitionBuilder for the name
 * and lets block fill it in.
 */
package io.github.rosemoe.sora.langs.textmate.registry.dsl;

import unnamed.Function1;

public class LanguageDefinitionListBuilder {
    public void language(String name, Function1 block) {
        block.invoke(new LanguageDefinitionBuilder());
    }
}
