/*
 * Immutable pair of an audio track count and the selected track's index, stored exactly as given
 * with no range check between them.
 */
package com.galvotia.player.ui.live;

public final class AudioTrackInfo {
    public static final int $stable = 0;
    private final int count;
    private final int selectedIndex;

    public AudioTrackInfo(int count, int selectedIndex) {
        this.count = count;
        this.selectedIndex = selectedIndex;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
}
