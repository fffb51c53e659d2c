/*
 * A list being built: add elements, then ez.c hands it out as the finished list.
 */
package unnamed;

import java.util.ArrayList;

public final class hq0 extends ArrayList {
}
