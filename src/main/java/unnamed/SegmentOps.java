/*
 * Lock-free helpers for a linked list of queue segments, plus a vector icon built on first use.
 * findSegment reads and extends each segment's next link with Unsafe volatile reads and
 * compare-and-swap. A shared closedToken in that link marks the list as closed.
 * getNetworkCheckIcon builds its icon once and keeps it in a static field for later calls.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class SegmentOps {
    public static DispatcherRef networkCheckIcon;
    /**
     * Sentinel stored in a next link; findSegment returns it in place of a segment.
     */
    public static final ResumeMarker closedToken = new ResumeMarker("CLOSED", 2);

    // Walks the segment list from the given segment, appending new segments until
    // one at or past the target index that is not removed is found.
    public static final Object findSegment(QueueSegment segment, long targetIndex, PageFetcher creator) {
        while (true) {
            QueueSegment current = segment;
            while (true) {
                // A removed segment is passed over even when its id already reaches the target.
                if (current.id >= targetIndex && !current.isRemoved()) {
                    return current;
                }
                Object nextObj = UnsafeAccess.UNSAFE.getObjectVolatile(current, SegmentLink.NEXT_OFFSET);
                if (nextObj == closedToken) {
                    return closedToken;
                }
                // A non-null link sends control back to the outer loop, which starts again from
                // that successor.
                segment = (QueueSegment) (SegmentLink) nextObj;
                if (segment != null) {
                    break;
                }
                // The new segment gets the next id in sequence. Example: target 3 from segment 1
                // with no successor creates 2 and links it, then creates 3 and returns it.
                QueueSegment next = (QueueSegment) creator.invoke(current.id + 1L, current);
                Unsafe unsafe;
                long offset;
                do {
                    unsafe = UnsafeAccess.UNSAFE;
                    offset = SegmentLink.NEXT_OFFSET;
                    // The new segment is linked only while next is still null. If another thread
                    // linked one first, this one is dropped and the loop reads the link again.
                    if (unsafe.compareAndSwapObject(current, offset, null, next)) {
                        // If current was marked removed, remove() is called now that it has a
                        // successor.
                        if (current.isRemoved()) {
                            current.remove();
                        }
                        current = next;
                        break;
                    }
                } while (unsafe.getObjectVolatile(current, offset) == null);
            }
        }
    }

    /**
     * The first call builds the icon and stores it; later calls return the stored value.
     */
    public static final DispatcherRef getNetworkCheckIcon() {
        DispatcherRef ref = networkCheckIcon;
        if (ref != null) {
            return ref;
        }
        IconBuilder builder = new IconBuilder("Filled.NetworkCheck", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
        int fillType = FillTypes.DEFAULT;
        ColorFill brush = new ColorFill(ColorValue.DEFAULT_COLOR);
        // The path holds five subpaths, each ended by close(); every one after the first starts
        // with moveTo.
        PathSpec path = CommonUtils.pathMovedTo(15.9f, 5.0f);
        path.relativeCurveTo(-0.17f, 0.0f, -0.32f, 0.09f, -0.41f, 0.23f);
        path.relativeLineTo(-0.07f, 0.15f);
        path.relativeLineTo(-5.18f, 11.65f);
        path.relativeCurveTo(-0.16f, 0.29f, -0.26f, 0.61f, -0.26f, 0.96f);
        path.relativeCurveTo(0.0f, 1.11f, 0.9f, 2.01f, 2.01f, 2.01f);
        path.relativeCurveTo(0.96f, 0.0f, 1.77f, -0.68f, 1.96f, -1.59f);
        path.relativeLineTo(0.01f, -0.03f);
        path.lineTo(16.4f, 5.5f);
        path.relativeCurveTo(0.0f, -0.28f, -0.22f, -0.5f, -0.5f, -0.5f);
        path.close();
        path.moveTo(1.0f, 9.0f);
        path.relativeLineTo(2.0f, 2.0f);
        path.relativeCurveTo(2.88f, -2.88f, 6.79f, -4.08f, 10.53f, -3.62f);
        path.relativeLineTo(1.19f, -2.68f);
        path.curveTo(9.89f, 3.84f, 4.74f, 5.27f, 1.0f, 9.0f);
        path.close();
        path.moveTo(21.0f, 11.0f);
        path.relativeLineTo(2.0f, -2.0f);
        path.relativeCurveTo(-1.64f, -1.64f, -3.55f, -2.82f, -5.59f, -3.57f);
        path.relativeLineTo(-0.53f, 2.82f);
        path.relativeCurveTo(1.5f, 0.62f, 2.9f, 1.53f, 4.12f, 2.75f);
        path.close();
        path.moveTo(17.0f, 15.0f);
        path.relativeLineTo(2.0f, -2.0f);
        path.relativeCurveTo(-0.8f, -0.8f, -1.7f, -1.42f, -2.66f, -1.89f);
        path.relativeLineTo(-0.55f, 2.92f);
        path.relativeCurveTo(0.42f, 0.27f, 0.83f, 0.59f, 1.21f, 0.97f);
        path.close();
        path.moveTo(5.0f, 13.0f);
        path.relativeLineTo(2.0f, 2.0f);
        path.relativeCurveTo(1.13f, -1.13f, 2.56f, -1.79f, 4.03f, -2.0f);
        path.relativeLineTo(1.28f, -2.88f);
        path.relativeCurveTo(-2.63f, -0.08f, -5.3f, 0.87f, -7.31f, 2.88f);
        path.close();
        // All five subpaths are added as one path entry with the single default-colour brush.
        IconBuilder.addPath(builder, path.nodes, 0, brush);
        DispatcherRef icon = builder.build();
        // Stored only after build() returns.
        networkCheckIcon = icon;
        return icon;
    }
}
