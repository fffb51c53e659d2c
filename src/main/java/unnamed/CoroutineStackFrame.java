/*
 * A continuation that knows the continuation that called it, so a chain of suspended calls can be
 * walked like a stack.
 */
package unnamed;

public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();
}
