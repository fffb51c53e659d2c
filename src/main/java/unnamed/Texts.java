/*
 * String building: builderOf starts a StringBuilder holding the given parts in order.
 */
package unnamed;

public final class Texts {
    public static StringBuilder builderOf(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
