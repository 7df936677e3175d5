/*
 * Lists the ten top-level settings parts and keeps their entries list, built once from values() in
 * declaration order.
 */
package com.galvotia.player.ui.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** A top-level part of the settings tree. */
public enum SettingsPart {
    APPEARANCE, HOME, LIVE, VOD, PLAYER, AUDIO, EPG, NETWORK, PARENTAL, SYSTEM;

    private static final EnumEntries<SettingsPart> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SettingsPart> getEntries() {
        return entries;
    }
}
