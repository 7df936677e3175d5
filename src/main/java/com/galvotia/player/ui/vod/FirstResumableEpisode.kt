/*
 * Returns the first episode, in list order, whose PlaybackPositions value under its episode key is
 * above zero, or null if none is.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.ui.common.PlaybackPositions

internal fun firstResumableEpisode(all: List<XtreamEpisode>, context: Context): XtreamEpisode? =
    all.firstOrNull { episode ->
        PlaybackPositions.get(context, PlaybackPositions.episodeKey(episode.episodeId)) > 0L
    }
