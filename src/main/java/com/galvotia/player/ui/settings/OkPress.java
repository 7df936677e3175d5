/*
 * Holds three mutable fields with plain getters and setters and no logic of its own; a new
 * instance starts with longFired false, startedAt 0 and swallowNextUp false.
 */
package com.galvotia.player.ui.settings;

/** What the OK key did for this press. */
public final class OkPress {
    private boolean longFired;
    private long startedAt;
    private boolean swallowNextUp;

    public OkPress() {}

    public final boolean getLongFired() { return longFired; }
    public final long getStartedAt() { return startedAt; }
    public final boolean getSwallowNextUp() { return swallowNextUp; }

    public final void setLongFired(final boolean value) { longFired = value; }
    public final void setStartedAt(final long value) { startedAt = value; }
    public final void setSwallowNextUp(final boolean value) { swallowNextUp = value; }
}
