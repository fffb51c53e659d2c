/*
 * The thread factory of BgControlProvider's invokeAsync pool (kind 3), under the name that the
 * provider uses: WorkerThreadFactory names and numbers the threads.
 */
package unnamed;

public final class NamedThreadFactory extends WorkerThreadFactory {
    public NamedThreadFactory(int kind) {
        super(kind);
    }
}
