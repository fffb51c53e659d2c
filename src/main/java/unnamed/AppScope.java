/*
 * The application-wide coroutine scope: work launched in it lives as long as the process and runs
 * on the default dispatcher unless the launch names another.
 */
package unnamed;

public final class AppScope implements ContextScope {
    public static final AppScope scope = new AppScope();

    private AppScope() {
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return AppDispatcher.instance;
    }
}
