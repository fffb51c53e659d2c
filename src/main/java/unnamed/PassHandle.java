/*
 * What a running background pass can be cancelled through: the engine that runs it.
 */
package unnamed;

public interface PassHandle {
    void cancel();
}
