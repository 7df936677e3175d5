package com.galvotia.player.ui.vod;

import unnamed.EnumEntriesFactory;
import unnamed.ReadableList;

/**
 * entries lists the constants in declaration order, starting with NONE.
 */
enum PlayerPanel {
    NONE,
    MEDIA,
    EPISODES,
    MORE,
    SPEED;

    private static final ReadableList entries = EnumEntriesFactory.of(values());

    public static ReadableList getEntries() {
        return entries;
    }
}
