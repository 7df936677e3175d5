/*
 * Lists three modes, channels, categories and search; getEntries returns an entry list built once
 * from values(), in declaration order.
 */
package com.galvotia.player.ui.live;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum PortraitListMode {
    CHANNELS,
    CATEGORIES,
    SEARCH;
    
    private static final EnumEntries<PortraitListMode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    PortraitListMode() {
    }
    
    @org.jetbrains.annotations.NotNull()
    public static EnumEntries<PortraitListMode> getEntries() {
        return $ENTRIES;
    }
}
