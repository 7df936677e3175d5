package com.galvotia.player.ui.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Which phase of the run is in flight. */
public enum SpeedPhase {
    IDLE, PING, DOWNLOAD, UPLOAD, DONE, FAILED;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries<SpeedPhase> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SpeedPhase> getEntries() {
        return entries;
    }
}
