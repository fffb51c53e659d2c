/*
 * Iterates over the lines of a text, split at "\n", "\r\n" or "\r"; a text without line breaks
 * is one line, and an empty text is one empty line.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringIterator implements Iterator<String> {
    private final String text;
    private int start;

    public StringIterator(String text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        return start <= text.length();
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int end = start;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        String line = text.substring(start, end);
        if (end < text.length() && text.charAt(end) == '\r' && end + 1 < text.length() && text.charAt(end + 1) == '\n') {
            end++;
        }
        start = end + 1;
        return line;
    }
}
