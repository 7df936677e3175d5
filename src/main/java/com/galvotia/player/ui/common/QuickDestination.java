package com.galvotia.player.ui.common;

import unnamed.vm0;
import unnamed.ye4;

public enum QuickDestination {
    HOME,
    LIVE,
    GUIDE,
    SPORT,
    MOVIES,
    SERIES,
    SEARCH,
    SETTINGS;

    /**
     * Built once from values(), so it follows the declaration order above.
     */
    private static final vm0 entries = ye4.a(values());

    public static vm0 getEntries() {
        return entries;
    }
}
