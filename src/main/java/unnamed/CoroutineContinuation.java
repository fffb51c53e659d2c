/*
 * Holds the state of one suspended call into CoroutineOwner and resumes it by passing itself to
 * CoroutineOwner.execute.
 */
package unnamed;

public final class CoroutineContinuation extends SuspendFrame {
  public final CoroutineOwner outer;
  public Object result;
  public int labelBits;
  public CoroutineState state;
  public boolean completed;
  public CoroutineOwner owner;

  public CoroutineContinuation(CoroutineOwner outerInstance, ResumeTarget completion) {
    super(completion);
    outer = outerInstance;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    result = value;
    // Sets only the sign bit and leaves the other label bits unchanged.
    labelBits |= 0x80000000; // Integer.MIN_VALUE
    return CoroutineOwner.execute(outer, false, this);
  }
}
