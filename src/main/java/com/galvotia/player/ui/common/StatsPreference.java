/*
 * Keeps one process-wide show flag in a volatile static field, false at start and in memory only;
 * INSTANCE's getter and setter share it.
 */
package com.galvotia.player.ui.common;

public final class StatsPreference {
    public static final int $stable = 8;

    public static final StatsPreference INSTANCE = new StatsPreference();
    private static volatile boolean show;

    private StatsPreference() {
    }

    public final boolean getShow() {
        return show;
    }

    public final void setShow(boolean show) {
        StatsPreference.show = show;
    }
}
