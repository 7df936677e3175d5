/*
 * Holds two mutable values for one OK key press, a long-fired flag and a start time, through plain
 * getters and setters with no checks or timing logic.
 */
package com.galvotia.player.ui.live;

/**
 * Uzaktan kumanda OK tuşu basış takibi.
 */
public final class OkKeyPressState {
    private boolean longFired;
    private long startedAt;
    
    public OkKeyPressState() {
        super();
    }
    
    public final boolean getLongFired() {
        return longFired;
    }
    
    public final void setLongFired(boolean longFired) {
        this.longFired = longFired;
    }
    
    public final long getStartedAt() {
        return startedAt;
    }
    
    public final void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }
}
