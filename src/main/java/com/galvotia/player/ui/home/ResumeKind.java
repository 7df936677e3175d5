/*
 * Two kinds of resumable entry, movie and series; getEntries returns a list built once from
 * values().
 */
package com.galvotia.player.ui.home;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResumeKind {
    MOVIE,
    SERIES;

    private static final EnumEntries<ResumeKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ResumeKind> getEntries() {
        return $ENTRIES;
    }
}
