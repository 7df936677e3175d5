package com.galvotia.player.ui.live;

import unnamed.EnumEntryFactory;
import unnamed.EnumEntryList;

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

    private static final EnumEntryList $ENTRIES = EnumEntryFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
