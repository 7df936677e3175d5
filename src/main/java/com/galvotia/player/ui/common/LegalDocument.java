package com.galvotia.player.ui.common;

import unnamed.EnumEntryList;
import unnamed.EnumEntryFactory;

/**
 * Entries list built once, so getEntries avoids copying values() each call.
 */
public enum LegalDocument {
    TERMS,
    PRIVACY;

    private static final EnumEntryList $ENTRIES = EnumEntryFactory.create(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
