/*
 * Serves the spell-check channel: checks a text in a locale and answers through result.
 */
package unnamed;

public interface SpellChecker {
    void initiateSpellCheck(String text, String locale, MethodResult result);
}
