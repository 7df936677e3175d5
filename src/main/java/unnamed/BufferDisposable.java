/*
 * Removes one element from a shared ring buffer when disposed. The slot check and the clearing
 * both happen while holding the buffer's monitor.
 */
package unnamed;

public final class BufferDisposable implements Disposable {
    public final RingBuffer buffer;
    public final long index;
    public final Object element;
    public final RemovalTask removal;

    public BufferDisposable(RingBuffer buffer, long index, Object element, RemovalTask removal) {
        this.buffer = buffer;
        this.index = index;
        this.element = element;
        this.removal = removal;
    }

    @Override
    public final void dispose() {
        RingBuffer ringBuffer = this.buffer;
        synchronized (ringBuffer) {
            if (this.index < ringBuffer.n()) {
                return;
            }
            Object[] objArr = ringBuffer.k;
            // The index is masked with length minus one, which picks the intended slot only when
            // the array length is a power of two. For example, index 13 in a length-8 array maps
            // to slot 5.
            Object obj = objArr[((int) this.index) & (objArr.length - 1)];
            // The slot is cleared only if it still holds this disposable, so a slot that now holds
            // another element is left alone.
            if (obj == this) {
                BufferOps.c(objArr, this.index, BufferOps.a);
                ringBuffer.i();
            }
        }
    }
}
