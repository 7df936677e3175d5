/*
 * Wraps the owner's sink so it can be closed on its own. After close, writes are rejected, flushes
 * are skipped and the timeout is detached. Closing never closes the owner's sink; it sets the
 * owner's state to 3.
 */
package unnamed;

public final class BufferedSinkWrapper implements Sink {
    public boolean closed;
    public final SinkOwner owner;
    public final DelegatingTimeout timeout;

    public BufferedSinkWrapper(SinkOwner sinkOwner) {
        this.owner = sinkOwner;
        this.timeout = new DelegatingTimeout(sinkOwner.sink.timeout());
    }

    @Override
    public final void close() {
        // A second close finds closed already set and does nothing.
        if (!this.closed) {
            this.closed = true;
            DelegatingTimeout timeout2 = this.timeout;
            Timeout delegate = timeout2.delegate;
            timeout2.delegate = Timeout.NONE;
            // The detached delegate is the owner's sink timeout. Clearing its deadline and timeout
            // keeps neither one lingering after this wrapper closes.
            delegate.clearDeadline();
            delegate.clearTimeout();
            this.owner.state = 3;
        }
    }

    @Override
    public final void flush() {
        if (!this.closed) {
            this.owner.sink.flush();
        }
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public final void w(long j, Buffer buffer) {
        if (!this.closed) {
            // Checks that j bytes from offset 0 fit within buffer.size before handing them to the
            // owner's sink.
            Bounds.checkOffsetAndCount(buffer.size, 0L, j);
            this.owner.sink.w(j, buffer);
            return;
        }
        ErrorLog.illegalState("closed");
    }
}
