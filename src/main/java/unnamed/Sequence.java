/*
 * A lazily produced series of values, read through iterator.
 */
package unnamed;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
