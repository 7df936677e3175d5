/*
 * Continuation that stores the value it resumes with and re-enters SuspendEffects.execute, passing
 * itself as the last argument.
 */
package unnamed;

public final class SuspendContinuation extends CoroutineContinuation {
    public Object result;
    public MutableFlow flow;
    public int label;

    public SuspendContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's sign bit and keeps its lower bits, so 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return SuspendEffects.execute(null, 0.0f, null, this);
    }
}
