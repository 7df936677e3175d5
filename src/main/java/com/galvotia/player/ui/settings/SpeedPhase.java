package com.galvotia.player.ui.settings;

import unnamed.vm0;
import unnamed.ye4;

/** Which phase of the run is in flight. */
enum SpeedPhase {
    IDLE, PING, DOWNLOAD, UPLOAD, DONE, FAILED;

    /**
     * Built once from values(), in declaration order.
     */
    private static final vm0 entries = ye4.a(values());

    public static vm0 getEntries() {
        return entries;
    }
}
