/*
 * The answer to one call made through BgClient: exactly one of success (onSuccess), error
 * (onError) or notImplemented (onMissing) is called. Implementations give the on* methods; the
 * reply names of MethodReply lead to them.
 */
package unnamed;

public interface ResultListener extends MethodReply {
    void onSuccess(Object value);

    void onMissing();

    void onError(String code, String message, Object details);

    @Override
    default void success(Object result) {
        onSuccess(result);
    }

    @Override
    default void error(String code, String message, Object details) {
        onError(code, message, details);
    }

    @Override
    default void notImplemented() {
        onMissing();
    }
}
