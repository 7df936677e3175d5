/*
 * One-argument mapper whose stored mode picks the body. Mode 0 maps an XtreamVodStream through
 * streamIdOf, mode 1 maps an XtreamSeries through seriesIdOf, and any other value passes
 * PackedCoordinates to ignoreTap.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.data.xtream.XtreamVodStream;

import unnamed.Callback;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class NeighborMapper implements Callback {
    public final int mode;

    public NeighborMapper(int modeValue) {
        this.mode = modeValue;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0: {
                return MoviesScreenKt$MoviesScreen$playingNeighbors$2$1.streamIdOf((XtreamVodStream)p1);
            }

            case 1: {
                return SeriesScreenKt$SeriesScreen$playingNeighbors$2$1.seriesIdOf((XtreamSeries)p1);
            }

            // Covers every mode other than 0 and 1.
            default: {
                return VodPlayerScreenKt$PlayerSpeedPopup$3$1$1.ignoreTap((PackedCoordinates)p1);
            }
        }
    }
}
