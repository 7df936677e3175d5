package com.galvotia.player.ui.common;

import unnamed.EnumEntryList;
import unnamed.EnumEntryFactory;

public enum LaunchKind {
    LIVE, MOVIES, SERIES;

    /**
     * Built once, so getEntries avoids the array copy values() makes on each call.
     */
    private static final EnumEntryList $ENTRIES = EnumEntryFactory.create(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
