/*
 * A stretch of a clip's timeline, delivered through ObjectEventListener.onSpan. As a stretch of
 * text it has a kind (type: 0 read out verbatim, 1 in a language of its own, see LocaleEntry) and
 * the characters from start to end.
 */
package unnamed;

public class Span extends TimedItem {
    public Enum<?> type;
    public int start;
    public int end;
}
