/*
 * Immutable value pairing a media3 Tracks.Group and an index within it with a display label and a
 * selected flag.
 */
package com.galvotia.player.ui.live;

import androidx.media3.common.Tracks;

/** 
 * A track's label, group, index and selected flag.
 */
final class LiveTrack {
    private final String label;
    private final Tracks.Group group;
    private final int index;
    private final boolean selected;

    public LiveTrack(String label, Tracks.Group group, int index, boolean selected) {
        super();
        // Only the label is null-checked; the group is stored as given.
        label.getClass();
        this.label = label;
        this.group = group;
        this.index = index;
        this.selected = selected;
    }

    public final Tracks.Group getGroup() {
        return this.group;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean getSelected() {
        return this.selected;
    }
}
