/*
 * Records when the user last interacted and reports the milliseconds elapsed since then; the
 * volatile field starts at class load, so idle time counts from then until the first touch.
 */
package com.galvotia.player.ui.common;

public final class IdleTracker {
    public static final IdleTracker INSTANCE = new IdleTracker();
    public static final int $stable = 8;
    private static volatile long lastInteractionAt = System.currentTimeMillis();

    private IdleTracker() {
    }

    public final void touch() {
        lastInteractionAt = System.currentTimeMillis();
    }

    public final long getIdleMs() {
        return System.currentTimeMillis() - lastInteractionAt;
    }
}
