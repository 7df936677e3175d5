package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.ui.common.WatchMarks

/** Marks the given episodes of [series] as watched. */
fun markSeriesWatched(
    context: Context,
    series: XtreamSeries,
    ids: List<String>,
) {
    // Episode ids are recorded under the series' own id.
    WatchMarks.updateSeries(context, series.seriesId, ids)
}
