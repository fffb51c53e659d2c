/*
 * Holds a shared static registry set and a changeable package prefix string.
 */
package unnamed;

import java.util.HashSet;

public abstract class Media3Modules {

    public static final HashSet registry = new HashSet();
    public static String PACKAGE_PREFIX = "media3.common";

    public Media3Modules() {
    }
}
