/*
 * Holds seven constant int tables, each listed in ascending numeric order; nothing else in this
 * class reads or builds them.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int[] attrsBase = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * Several values recur across tables, such as the first entry here and in attrsBase, so
     * changing one table leaves the copies in the other tables unchanged.
     */
    public static final int[] attrsExtended = {
        16842804,
        2130903093, 2130903094, 2130903095,
        2130903096, 2130903097, 2130903170,
        2130903171, 2130903172, 2130903173,
        2130903175, 2130903176, 2130903177,
        2130903178, 2130903201, 2130903203,
        2130903213, 2130903242, 2130903252,
        2130903390, 2130903401
    };

    public static final int[] attrsSecondary = {
        16842927, 16842948, 16843046, 16843047, 16843048,
        2130903164, 2130903167, 2130903276,
        2130903345
    };

    public static final int[] attrsTertiary = {
        16842931, 16842996, 16842997, 16843137
    };

    public static final int[] attrsQuaternary = {
        16842970, 16843039, 16843296, 16843364,
        2130903122, 2130903138, 2130903150,
        2130903217, 2130903230, 2130903243,
        2130903317, 2130903318, 2130903331,
        2130903332, 2130903369, 2130903374,
        2130903436
    };

    /**
     * Its last four entries also appear in attrsExtended, in the same order.
     */
    public static final int[] attrsFifth = {
        16842901, 16842902, 16842903, 16842904,
        16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165,
        2130903203, 2130903213, 2130903390,
        2130903401
    };

    public static final int[] attrsSixth = {
        16842964,
        2130903101, 2130903102
    };
}
