package com.galvotia.player.ui.home;

import unnamed.vm0;
import unnamed.ye4;

/**
 * Two resume kinds; $ENTRIES is built once from values().
 */
public enum ResumeKind {
    MOVIE,
    SERIES;

    private static final vm0 $ENTRIES = ye4.a(values());

    public static vm0 getEntries() {
        return $ENTRIES;
    }
}
