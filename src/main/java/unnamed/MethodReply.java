/*
 * The reply to one channel method call: exactly one of success, error or notImplemented is
 * called. finish and reply are further names under which callers answer success.
 */
package unnamed;

public interface MethodReply extends MethodResult {
    default void finish(Object result) {
        success(result);
    }

    default void reply(Object result) {
        success(result);
    }
}
