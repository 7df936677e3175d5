/*
 * Holds one immutable channel entry: its stream id, name, server category and moved flag, all
 * fixed in the constructor. The flag is only stored here; nothing in this class computes or checks
 * it.
 */
package com.galvotia.player.ui.settings;

/** One channel row in the order manager. */
public final class OrderRow {
    private final int streamId;
    private final String name;
    private final String serverCategory;
    private final boolean moved;

    public OrderRow(final int streamId, final String name, final String serverCategory,
            final boolean moved) {
        this.streamId = streamId;
        this.name = name;
        this.serverCategory = serverCategory;
        this.moved = moved;
    }

    public final int getStreamId() { return streamId; }
    public final String getName() { return name; }
    public final String getServerCategory() { return serverCategory; }
    public final boolean getMoved() { return moved; }
}
