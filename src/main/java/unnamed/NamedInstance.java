/*
 * One object per name, registered in instances (see AppLog.getOrCreateInstance), remembering the
 * type it was created for.
 */
package unnamed;

import java.util.HashMap;

public final class NamedInstance {
    public static final HashMap instances = new HashMap();

    public final String name;
    public final ClassReference type;

    public NamedInstance(String name, ClassReference type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return "NamedInstance(" + name + ", " + type + ")";
    }
}
