package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries

data class PlayingEpisode(
    val series: XtreamSeries,
    val episode: XtreamEpisode,
    /** Идти с начала. */
    val fromStart: Boolean,
    /** Episodes of the playlist. */
    val playlist: List<XtreamEpisode> = emptyList(),
)
