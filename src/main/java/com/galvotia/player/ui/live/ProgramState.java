/*
 * Lists three states, past, live and future; getEntries returns a shared entry list built once
 * from values(), in declaration order.
 */
package com.galvotia.player.ui.live;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum ProgramState {
    PAST,
    LIVE,
    FUTURE;
    
    private static final EnumEntries<ProgramState> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    ProgramState() {
    }
    
    @org.jetbrains.annotations.NotNull()
    public static EnumEntries<ProgramState> getEntries() {
        return $ENTRIES;
    }
}
