/*
 * Immutable pairing of EPG programmes with the time they were saved, so a caller can judge the
 * cache's age from savedAt; the list reference is kept as passed.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.data.xtream.XtreamEpgProgram;

import java.util.List;

public final class CachedEpg {
    public static final int $stable = 8;
    private final List<XtreamEpgProgram> programs;
    private final long savedAt;

    public CachedEpg(List<XtreamEpgProgram> programs, long savedAt) {
        this.programs = programs;
        this.savedAt = savedAt;
    }

    public final List<XtreamEpgProgram> getPrograms() {
        return this.programs;
    }

    public final long getSavedAt() {
        return this.savedAt;
    }
}
