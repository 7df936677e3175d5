/*
 * Continuation state for a suspend call on a SuspendTarget. On resumption it records the result
 * and re-enters owner.perform with this object.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public ExceptionHandlingJob job;
    public Object result;
    public final SuspendTarget owner;

    public ResumeContinuation(SuspendTarget target, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = target;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sets the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.perform(0L, null, this);
    }
}
