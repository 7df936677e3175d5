/*
 * Mutable holder for one key press: when it started and whether its long-press action has already
 * fired. Both fields start at zero/false and are not synchronized.
 */
package com.galvotia.player.ui.multi;

final class OkPress {
    private boolean longFired;
    private long startedAt;

    public OkPress() {
    }

    public final boolean getLongFired() {
        return this.longFired;
    }

    public final long getStartedAt() {
        return this.startedAt;
    }

    public final void setLongFired(boolean longFired) {
        this.longFired = longFired;
    }

    public final void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }
}
