package com.galvotia.player.ui.live;

import unnamed.vm0;
import unnamed.ye4;

enum ProgramState {
    PAST,
    LIVE,
    FUTURE;
    
    /**
     * Built once from values(), so entry order follows declaration order.
     */
    private static final vm0 $ENTRIES = ye4.a(values());
    
    ProgramState() {
    }
    
    @org.jetbrains.annotations.NotNull()
    public static vm0 getEntries() {
        return $ENTRIES;
    }
}
