/*
 * Lists the fourteen settings destinations. ACCOUNTS comes first, so APPEARANCE has ordinal 1 here
 * but 0 in SettingsPart, and the ordinals of the two enums do not line up.
 */
package com.galvotia.player.ui.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** A settings navigation destination. */
public enum SettingsSection {
    ACCOUNTS, APPEARANCE, HOME, LIVE, CATEGORIES, VOD, PLAYER, AUDIO, EPG, NETWORK, PARENTAL, SYSTEM, GUIDE, ABOUT;

    private static final EnumEntries<SettingsSection> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SettingsSection> getEntries() {
        return entries;
    }
}
