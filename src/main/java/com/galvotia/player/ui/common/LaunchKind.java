/*
 * Enumerates the three content categories, live, movies and series, with a cached entries list for
 * iteration.
 */
package com.galvotia.player.ui.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LaunchKind {
    LIVE, MOVIES, SERIES;

    private static final EnumEntries<LaunchKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LaunchKind> getEntries() {
        return $ENTRIES;
    }
}
