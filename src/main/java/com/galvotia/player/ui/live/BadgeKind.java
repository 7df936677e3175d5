package com.galvotia.player.ui.live;

import unnamed.vm0;
import unnamed.ye4;

/**
 * Four badge kinds; $ENTRIES is built once from values().
 */
public enum BadgeKind {
    PLAIN,
    QUALITY,
    HDR,
    AUDIO;

    private static final vm0 $ENTRIES = ye4.a(values());

    public static vm0 getEntries() {
        return $ENTRIES;
    }
}
