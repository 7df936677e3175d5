/*
 * Continuation base that reports the empty execution context as its context. Its constructor
 * rejects a non-null continuation that carries any other context.
 */
package unnamed;

public abstract class RestrictedSuspendContinuation extends ContinuationBase {
    public RestrictedSuspendContinuation(Continuation continuation) {
        super(continuation);
        if (continuation != null && continuation.getContext() != EmptyExecutionContext.INSTANCE) {
            ErrorLog.report("Coroutines with restricted suspension must have EmptyCoroutineContext");
            // throw null raises a NullPointerException after the error is reported.
            throw null;
        }
    }

    @Override
    public ExecutionContext getContext() {
        return EmptyExecutionContext.INSTANCE;
    }
}
