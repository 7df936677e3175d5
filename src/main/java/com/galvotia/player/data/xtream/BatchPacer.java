/*
 * Decides when a batch of pending items should be flushed. A flush is due once the pending count
 * reaches maxSize or maxDelayMs have passed since the last flush, timed with the monotonic
 * elapsedRealtime clock.
 */
package com.galvotia.player.data.xtream;

import android.os.SystemClock;

final class BatchPacer {

    private final int maxSize;

    private final long maxDelayMs;

    private long lastFlushAt;

    public BatchPacer(int maxSize, long maxDelayMs) {
        this.maxSize = maxSize;
        this.maxDelayMs = maxDelayMs;
        this.lastFlushAt = SystemClock.elapsedRealtime();
    }

    public final boolean shouldFlush(int pending) {
        // Zero or negative counts never flush and leave the timer unchanged.
        if (pending <= 0) {
            return false;
        } else {
            boolean flush = false;
            long now = SystemClock.elapsedRealtime();
            // Example with maxSize 50 and a 70 ms delay: 10 pending after 80 ms flushes, while 10
            // pending after 30 ms waits.
            if (pending >= this.maxSize || now - this.lastFlushAt >= this.maxDelayMs) {
                flush = true;
            }

            if (flush) {
                // The timer restarts only when true is returned.
                this.lastFlushAt = now;
            }

            return flush;
        }
    }

    // Default-argument constructor: the delay defaults to 70 ms.
    public BatchPacer(int maxSize) {
        this(maxSize, (long) 70);
    }
}
