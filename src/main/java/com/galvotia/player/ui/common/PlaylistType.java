package com.galvotia.player.ui.common;

import unnamed.EnumEntriesFactory;
import unnamed.ReadableList;

/**
 * Labels are display text only. Saved filters use name(), so renaming a constant loses stored
 * choices.
 */
public enum PlaylistType {
    XTREAM("Xtream"),
    M3U("M3U"),
    STALKER("Stalker");

    private final String label;

    private static final ReadableList entries = EnumEntriesFactory.enumEntries(values());

    PlaylistType(String str) {
        this.label = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public static ReadableList getEntries() {
        return entries;
    }
}
