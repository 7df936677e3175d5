/*
 * Adds a context and a lazily created, cached intercepted continuation to a base continuation.
 * intercepted() builds the wrapper on first use from the context's interceptor entry.
 * releaseIntercepted() later detaches any cancellable state and replaces the cache with a
 * completed marker.
 */
package unnamed;

import java.util.Objects;

public abstract class CoroutineContinuation extends BaseContinuation {
    private transient u70 intercepted;
    /**
     * This is null when the single-argument constructor receives a null completion, and getContext
     * then throws NullPointerException.
     */
    private final ExecutionContext _context;

    public CoroutineContinuation(u70 completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public ExecutionContext getContext() {
        ExecutionContext context = this._context;
        Objects.requireNonNull(context);
        return context;
    }

    public final u70 intercepted() {
        u70 continuation = this.intercepted;
        // Without an interceptor in the context, the continuation intercepts to itself, and that
        // result is cached too.
        if (continuation == null) {
            b90 dispatcher = (b90) getContext().find(EmptyComposerMarker.interceptorKey);
            if (dispatcher != null) {
                continuation = new DispatchedResume(dispatcher, this);
            } else {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        u70 continuation = this.intercepted;
        // A self-reference was never wrapped, so only a DispatchedResume needs unwinding; the
        // interceptor must still be in the context, or requireNonNull throws.
        if (continuation != null && continuation != this) {
            ContextElement element = getContext().find(EmptyComposerMarker.interceptorKey);
            Objects.requireNonNull(element);
            b90 dispatcher = (b90) element;
            DispatchedResume dispatched = (DispatchedResume) continuation;
            // Wait while the continuation is claimed for reuse
            do {
            } while (UnsafeAccess.unsafe.getObjectVolatile(dispatched, DispatchedResume.stateOffset) == ContinuationMarkers.reusableClaimed);
            Object objectVolatile = UnsafeAccess.unsafe.getObjectVolatile(dispatched, DispatchedResume.stateOffset);
            CancellableResume cancellable = objectVolatile instanceof CancellableResume ? (CancellableResume) objectVolatile : null;
            if (cancellable != null) {
                cancellable.detach();
            }
        }
        // This runs on every call, so a later intercepted() sees a non-null value and returns the
        // completed marker instead of building a new wrapper.
        this.intercepted = ContinuationStates.completed;
    }

    public CoroutineContinuation(u70 continuation, ExecutionContext context) {
        super(continuation);
        this._context = context;
    }
}
