/*
 * A list being built: add elements, then ListAndFileHelpers.build hands it out as the finished list.
 */
package unnamed;

import java.util.ArrayList;

public final class ListBuilder extends ArrayList {
}
