/*
 * Holds a shared table from the exact lowercase words "true" and "false" to Boolean values.
 */
package unnamed;

import java.util.HashMap;

public abstract class BooleanLiterals implements ScalarConstruct {
    public static final HashMap<String, Boolean> LITERALS;

    static {
        // Lookups match case exactly, so "True" or "TRUE" find no entry and get null from get.
        LITERALS = new HashMap<>();
        BooleanLiterals.LITERALS.put("true", Boolean.TRUE);
        BooleanLiterals.LITERALS.put("false", Boolean.FALSE);
    }
}
