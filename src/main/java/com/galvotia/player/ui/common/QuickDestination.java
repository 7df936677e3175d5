/*
 * Eight fixed quick-navigation targets from HOME to SETTINGS; getEntries returns them as one
 * shared EnumEntries list in declaration order.
 */
package com.galvotia.player.ui.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum QuickDestination {
    HOME,
    LIVE,
    GUIDE,
    SPORT,
    MOVIES,
    SERIES,
    SEARCH,
    SETTINGS;

    private static final EnumEntries<QuickDestination> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<QuickDestination> getEntries() {
        return entries;
    }
}
