package com.galvotia.player.ui.settings;

import unnamed.vm0;
import unnamed.ye4;

/** A settings navigation destination. */
enum SettingsSection {
    ACCOUNTS, APPEARANCE, HOME, LIVE, CATEGORIES, VOD, PLAYER, AUDIO, EPG, NETWORK, PARENTAL, SYSTEM, GUIDE, ABOUT;

    /**
     * Built once from values(). Reordering the constants changes the order of entries.
     */
    private static final vm0 entries = ye4.a(values());

    public static vm0 getEntries() {
        return entries;
    }
}
