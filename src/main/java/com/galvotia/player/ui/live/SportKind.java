package com.galvotia.player.ui.live;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Kinds of sport a live programme can be classified as. */
public enum SportKind {
    /**
     * Declaration order sets getEntries order; classification priority comes from the KEYWORDS
     * order instead.
     */
    FOOTBALL,
    BASKETBALL,
    TENNIS,
    MOTOR,
    COMBAT,
    VOLLEY,
    OTHER;

    private static final EnumEntries<SportKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SportKind> getEntries() {
        return $ENTRIES;
    }
}
