package com.galvotia.player.ui.settings;

import unnamed.vm0;
import unnamed.ye4;

/** A top-level part of the settings tree. */
public enum SettingsPart {
    APPEARANCE, HOME, LIVE, VOD, PLAYER, AUDIO, EPG, NETWORK, PARENTAL, SYSTEM;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final vm0 entries = ye4.a(values());

    public static vm0 getEntries() {
        return entries;
    }
}
