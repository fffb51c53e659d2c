/*
 * State shared by the whole process, published once through SharedUtils.instance.
 */
package unnamed;

public final class SharedState {
}
