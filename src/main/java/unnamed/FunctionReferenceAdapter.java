/*
 * A reference to a method of a receiver, callable as a one-argument function. The owner, name and
 * signature describe the method for toString; arity 1 calls the receiver's invoke(Throwable) of a
 * CompletionNode.
 */
package unnamed;

import kotlin.Unit;

public final class FunctionReferenceAdapter implements Function1 {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;

    public FunctionReferenceAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public Object invoke(Object arg) {
        ((CompletionNode) receiver).invoke((Throwable) arg);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "function " + name + " (" + owner.getName() + "." + signature + ")";
    }
}
