/*
 * Holds the state of a suspended flow collection: the flow, scope, collector, last resumed result
 * and resume label.
 */
package unnamed;

public final class CollectContinuation extends CoroutineContinuation {
    public Flow flow;
    public MainContinuation scope;
    public PointerEvent collector;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its lower bits, then re-enters runSuspending with
        // this continuation.
        this.label |= 0x80000000;
        return Intrinsics.runSuspending(null, null, null, this);
    }

    public CollectContinuation(Continuation continuation) {
        super(continuation);
    }
}
