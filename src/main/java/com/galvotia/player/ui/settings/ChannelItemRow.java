/*
 * Wraps one ManagedChannel as a manager list row whose key is that channel's stream id turned into
 * a string.
 */
package com.galvotia.player.ui.settings;

import org.jetbrains.annotations.NotNull;

/** A channel row. */
public final class ChannelItemRow implements ManagerRow {

    public ChannelItemRow(@NotNull ManagedChannel item) {
        this.item = item;
    }

    @NotNull
    private final ManagedChannel item;

    @NotNull
    public final ManagedChannel getItem() {
        return this.item;
    }

    @Override
    @NotNull
    public String getKey() {
        return String.valueOf(this.item.getStreamId());
    }
}
