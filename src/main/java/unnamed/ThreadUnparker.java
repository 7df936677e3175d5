/*
 * Wakes the stored thread with LockSupport.unpark when unpark is called from any other thread.
 * Called on that thread itself, it does nothing, since a thread running this code is not parked.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class ThreadUnparker extends EventLoopBase {

    public final Thread thread;
    public final EventLoop continuation;

    public ThreadUnparker(ContextHolder coroutineScope, Thread thread, EventLoop continuation) {
        super(coroutineScope, true);
        this.thread = thread;
        this.continuation = continuation;
    }

    @Override
    public final void unpark(Object any) {
        Thread current = Thread.currentThread();
        Thread thread = this.thread;
        if (!Equality.equal(current, thread)) {
            LockSupport.unpark(thread);
        }
    }
}
