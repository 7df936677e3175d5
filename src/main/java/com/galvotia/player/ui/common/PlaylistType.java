/*
 * Lists the playlist source kinds, each with a display label.
 */
package com.galvotia.player.ui.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaylistType {
    XTREAM("Xtream"),
    M3U("M3U"),
    STALKER("Stalker");

    /**
     * The label is display text; saved filters use name() instead.
     */
    private final String label;

    private static final EnumEntries<PlaylistType> entries = EnumEntriesKt.enumEntries(values());

    PlaylistType(String str) {
        this.label = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public static EnumEntries<PlaylistType> getEntries() {
        return entries;
    }
}
