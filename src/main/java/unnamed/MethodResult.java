/*
 * The reply to one channel method call: exactly one of success, error or notImplemented.
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
