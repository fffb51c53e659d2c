/*
 * A stretch of text in a language of its own: the language tag (such as "de-CH") of the
 * characters from start to end.
 */
package unnamed;

public class LocaleEntry extends Span {
    public String localeTag;
}
