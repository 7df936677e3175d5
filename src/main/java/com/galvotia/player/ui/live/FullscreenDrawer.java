package com.galvotia.player.ui.live;

import unnamed.vm0;
import unnamed.ye4;

/**
 * Which drawer is open in fullscreen; NONE means neither list is showing.
 */
public enum FullscreenDrawer {
    NONE,
    CHANNELS,
    CATEGORIES;

    private static final vm0 $ENTRIES = ye4.a(values());

    public static vm0 getEntries() {
        return $ENTRIES;
    }
}
