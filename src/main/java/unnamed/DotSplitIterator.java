/*
 * Lazily splits a CharSequence on '.' and yields each piece as a String, including empty pieces.
 * hasNext computes at most one piece ahead and caches it in offset, with state recording the
 * outcome: 1 means a piece is ready, 2 means it was consumed, 3 means the input is exhausted, and
 * 4 means a computation is in progress. next hands out the cached piece and sets state back to 2,
 * so the following hasNext scans again. position marks where the unscanned text starts, or -1 once
 * the end has been passed. limit caps the number of pieces.
 */
package unnamed;

import java.util.Iterator;

public final class DotSplitIterator implements Iterator {
    public String offset;
    public final BoxBootHelper owner;
    public int state;
    public int position;
    public int limit;
    public final CharSequence next;

    public DotSplitIterator(SeparatorSpec separatorSpec, CharSequence charSequence, BoxBootHelper owner) {
        this.owner = owner;
        this.state = 2;
        this.position = 0;
        this.limit = Integer.MAX_VALUE;
        this.next = charSequence;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        NotificationStrings.checkState(this.state != 4);
        int kind = Formats.stateKind(this.state);
        if (kind == 0) {
            return true;
        }
        if (kind == 2) {
            return false;
        }
        // Marking the computation as in progress makes a re-entrant hasNext fail the checkState
        // guard.
        this.state = 4;
        int start = this.position;
        String value;
        while (true) {
            int end = this.position;
            // A position of -1 means the final piece was already returned, so iteration ends with
            // state 3. Tracing "a..b" gives "a", then "", then "b", then false.
            if (end == -1) {
                this.state = 3;
                value = null;
                break;
            }
            CharSequence charSequence = this.next;
            int length = charSequence.length();
            NotificationStrings.checkPositionIndex(end, length);
            while (true) {
                if (end >= length) {
                    end = -1;
                    break;
                }
                if (charSequence.charAt(end) == '.') {
                    break;
                }
                end++;
            }
            // When no dot remains, the piece runs to the end of the text. For example, empty input
            // yields exactly one "" piece before finishing.
            if (end == -1) {
                end = charSequence.length();
                this.position = -1;
            } else {
                this.position = end + 1;
            }
            int nextPosition = this.position;
            // If the scan did not move position, step one character ahead and retry, so the same
            // piece is never produced forever.
            if (nextPosition == start) {
                nextPosition++;
                this.position = nextPosition;
                if (nextPosition > charSequence.length()) {
                    this.position = -1;
                }
                continue;
            }
            if (start < end) {
                charSequence.charAt(start);
            }
            if (end > start) {
                charSequence.charAt(end - 1);
            }
            int remaining = this.limit;
            // When only one piece is allowed, it takes the whole rest of the text, dots included.
            // With the default Integer.MAX_VALUE, the cap is effectively never hit.
            if (remaining == 1) {
                end = charSequence.length();
                this.position = -1;
                if (end > start) {
                    charSequence.charAt(end - 1);
                }
            } else {
                this.limit = remaining - 1;
            }
            value = charSequence.subSequence(start, end).toString();
            break;
        }
        this.offset = value;
        if (this.state != 3) {
            this.state = 1;
            return true;
        }
        return false;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            // Marks the piece as consumed and clears the cache, so the next hasNext computes a
            // fresh piece.
            this.state = 2;
            String str = this.offset;
            this.offset = null;
            return str;
        }
        Preconditions.unreachable();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
