/*
 * Base event loop that counts its users in refCount and keeps a FIFO queue of unconfined tasks.
 * When the count falls to zero or below, shutdown runs, but only after a regular use has been
 * registered. processNextEvent runs one queued task per call, in insertion order.
 */
package unnamed;

public abstract class EventLoop extends CoroutineDispatcher {
    public static final int BASE;
    // Unconfined uses are counted in the upper 32 bits.
    public long refCount;
    public boolean shutdownRequested;
    public ArrayDeque2 queue;

    static {
        BASE = 0;
    }

    public final void decrementUseCount(boolean unconfined) {
        // Unconfined uses subtract 2^32 and regular uses subtract 1. Example: one regular and one
        // unconfined use give 4294967297, and releasing both returns the count to 0.
        if ((refCount -= unconfined ? 4294967296L : 1L) <= 0L && shutdownRequested) {
            shutdown();
        }
    }

    public final void dispatchUnconfined(Task task) {
        ArrayDeque2 queue = this.queue;
        if (queue == null) {
            // The queue is created on first dispatch and stays null until then.
            queue = new ArrayDeque2();
            this.queue = queue;
        }
        queue.addLast(task);
    }

    public final void incrementUseCount(boolean unconfined) {
        refCount = (unconfined ? 4294967296L : 1L) + refCount;
        if (!unconfined) {
            // Only regular increments set this flag, and nothing here clears it.
            shutdownRequested = true;
        }
    }

    public final boolean processNextEvent() {
        ArrayDeque2 queue = this.queue;
        if (queue != null) {
            // Returns false on a null or empty queue; otherwise it runs exactly one task on the
            // caller's thread.
            Task task = (Task) (queue.isEmpty() ? null : queue.removeFirst());
            if (task != null) {
                task.run();
                return true;
            }
        }

        return false;
    }

    public abstract long nextEventTime();

    public abstract void shutdown();
}
