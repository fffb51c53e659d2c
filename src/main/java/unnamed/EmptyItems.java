/*
 * The shared empty, read-only list, handed out where a list is missing: EmptyList's one object,
 * under the name that these callers use.
 */
package unnamed;

public final class EmptyItems {
    public static final EmptyList INSTANCE = EmptyList.INSTANCE;
}
