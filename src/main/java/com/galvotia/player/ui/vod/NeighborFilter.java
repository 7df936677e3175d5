/*
 * One-argument predicate that checks catalog items against a shared Set. Mode 0 treats the
 * argument as an XtreamVodStream and calls isCategoryLocked, and any other mode treats it as an
 * XtreamSeries and calls isInLockedCategory, boxing the boolean result.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.data.xtream.XtreamVodStream;

import java.util.Set;

import unnamed.Callback;

// Function1 adapter; mode selects which lambda body runs
public final class NeighborFilter implements Callback {
    public final Set filterSet;
    public final int mode;

    public NeighborFilter(int modeValue, Set filter) {
        this.mode = modeValue;
        this.filterSet = filter;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0: {
                Set filter = this.filterSet;
                // An item whose type does not match the mode throws ClassCastException.
                return Boolean.valueOf(MoviesScreenKt$MoviesScreen$playingNeighbors$2$1.isCategoryLocked(filter, (XtreamVodStream)p1));
            }

            default: {
                Set filter = this.filterSet;
                return Boolean.valueOf(SeriesScreenKt$SeriesScreen$playingNeighbors$2$1.isInLockedCategory(filter, (XtreamSeries)p1));
            }
        }
    }
}
