package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries
import androidx.compose.runtime.MutableState

private fun isInLockedCategory(locked: Set<String>, series: XtreamSeries): Boolean =
    series.categoryId in locked

private fun seriesIdOf(series: XtreamSeries): Int = series.seriesId

/**
 * Writes the previous/next series around the series of the [current] episode to [sink]. The value starts
 * as an empty pair and falls back to one when the lookup fails.
 */
suspend fun playingNeighbors(
    sink: ProduceStateScope<Pair<XtreamSeries?, XtreamSeries?>>,
    current: PlayingEpisode?,
    setupState: MutableState<VodRepo.Setup?>,
    playOriginState: MutableState<Pair<List<XtreamSeries>?, CatalogDb.Selection?>?>,
    lockedVodIds: Set<String>,
    context: Context,
) {
    val empty = Pair<XtreamSeries?, XtreamSeries?>(null, null)
    // Cleared first, so a pair from an earlier episode never stays shown during the lookup or
    // after an early return.
    sink.value = empty
    val playing = current ?: return
    val series = playing.series ?: return
    val accountSetup = setupState.value ?: return
    val origin = playOriginState.value
    // True for series whose categoryId is in lockedVodIds.
    val neighborFilter: (XtreamSeries) -> Boolean = { isInLockedCategory(lockedVodIds, it) }
    val neighbors = runCatching {
        // Reuse the list the playback was started from when it contains this series.
        val originSeries = origin?.first?.takeIf { list ->
            list.isNotEmpty() && list.any { it.seriesId == series.seriesId }
        }
        if (originSeries != null)
            VodRepo.listNeighbors(originSeries, { seriesIdOf(it) }, series.seriesId, neighborFilter)
        else {
            // With no recorded selection, the series' own category is used with no filter and the
            // default sort.
            val selection = origin?.second
                ?: VodRepo.selection(accountSetup, series.categoryId, emptySet(), SortMode.DEFAULT)
            VodRepo.seriesNeighbors(context, accountSetup, selection, series.seriesId, neighborFilter)
        }
    }.getOrDefault(empty)
    sink.value = neighbors
}
