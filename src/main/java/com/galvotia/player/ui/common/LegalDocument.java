/*
 * Names the two legal texts, terms and privacy, with a cached entries list for iteration.
 */
package com.galvotia.player.ui.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LegalDocument {
    TERMS,
    PRIVACY;

    private static final EnumEntries<LegalDocument> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LegalDocument> getEntries() {
        return $ENTRIES;
    }
}
