package com.galvotia.player.ui.settings;

/** A manager row with a stable key. */
public interface ManagerRow {
    /**
     * Both row types delegate this to the group row they wrap.
     */
    String getKey();
}
