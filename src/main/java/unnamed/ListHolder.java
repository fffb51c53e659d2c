/*
 * ValueHolder that keeps the caller's ArrayList by reference, without copying it.
 */
package unnamed;

import java.util.ArrayList;

public final class ListHolder implements ValueHolder {

    public final ArrayList items;

    public ListHolder(ArrayList items) {
        this.items = items;
    }
}
