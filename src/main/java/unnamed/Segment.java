package unnamed;

/**
 * Slice of a byte array; the readable bytes lie between pos and limit. The no-arg constructor
 * allocates 8192 bytes.
 */
public final class Segment {

    public final byte[] data;
    public int pos;
    public int limit;

    /** True if other segments use the same byte array. */
    public boolean shared;

    /** True if this segment owns the byte array and can append to it, extending {@code limit}. */
    public final boolean owner;

    /** Next segment in a linked or circularly-linked list. */
    public Segment next;

    /** Previous segment in a circularly-linked list. */
    public Segment prev;

    public Segment(byte[] data, int pos, int limit, boolean shared) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        // Segments built by this constructor never own their array, so writeTo rejects them as a
        // sink.
        this.owner = false;
        this.shared = shared;
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor.
     * Returns null if the list is now empty.
     */
    public final Segment pop() {
        // A segment whose next is itself is the only element, so popping it leaves the list empty.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     */
    public final void push(Segment segment) {
        // next must be non-null, so this segment must already be in a circular list.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
    }

    /**
     * Marks this segment as shared and returns a new segment over the same bytes.
     */
    public final Segment share() {
        // The original and the copy both end up marked shared, so writeTo will not compact either
        // as a sink.
        shared = true;
        return new Segment(data, pos, limit, true);
    }

    /**
     * Moves {@code byteCount} bytes from this segment to {@code sink}.
     */
    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) {
            ErrorsKt.throwIllegalArgument("only owner can write");
            return;
        }

        // Compaction fails if the sink is shared, or if its unread bytes plus byteCount exceed
        // 8192. Example: pos 1000, limit 8000, byteCount 1000 gives 9000 now, but 8000 after
        // shifting.
        if (sink.limit + byteCount > 8192) {
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.shared) {
                Checks.fail();
                return;
            }
            if (sink.limit + byteCount - sink.pos > 8192) {
                Checks.fail();
                return;
            }
            // Move the existing data to the start of the byte array. This way we'll have
            // room to write byteCount bytes to the byte array.
            ArrayUtils.copyInto(sink.data, 0, sink.pos, sink.data, sink.limit);
            // After the shift, limit equals the number of unread bytes and pos starts at 0.
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        ArrayUtils.copyInto(data, sink.limit, pos, sink.data, pos + byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }
}
