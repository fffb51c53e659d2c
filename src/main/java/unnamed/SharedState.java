/*
 * State shared by the whole process, published once through SharedUtils.instance.
 */
package unnamed;

public final class SharedState {
    public final android.content.Context context;

    public SharedState(android.content.Context context) {
        this.context = context;
    }
}
