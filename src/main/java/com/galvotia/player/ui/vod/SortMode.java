package com.galvotia.player.ui.vod;

import unnamed.EnumEntriesFactory;
import unnamed.ReadableList;

/**
 * SortMemory persists these constants by name. Renaming one loses any choices already saved.
 */
public enum SortMode {
    DEFAULT,
    ADDED,
    RATING,
    NAME;

    private static final ReadableList entries;
    static {
        entries = EnumEntriesFactory.of(new SortMode[]{DEFAULT, ADDED, RATING, NAME});
    }

    public static ReadableList getEntries() {
        return entries;
    }
}
