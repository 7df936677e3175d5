package com.galvotia.player.ui.vod

import android.content.Context
import android.widget.Toast
import com.galvotia.player.R
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.WatchHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** ממשיך מהפרק שמחזיר resume; אחרת — הראשון; הרשימה המלאה עוברת לנגן. */
private fun playNeighbor(
    scope: CoroutineScope, neighborLoading: androidx.compose.runtime.MutableState<Boolean>,
    context: Context, language: com.galvotia.player.i18n.AppLanguage,
    lockedVodIds: Set<String>, serverUrl: String, username: String, password: String,
    historyVersion: androidx.compose.runtime.MutableState<Int>,
    openedSeries: androidx.compose.runtime.MutableState<XtreamSeries?>,
    playing: androidx.compose.runtime.MutableState<PlayingEpisode?>,
    series: XtreamSeries,
) {
    // Drops repeat taps while a load is running; the flag is set before launching.
    if (neighborLoading.value) return
    neighborLoading.value = true
    scope.launch {
        try {
            // A failed fetch becomes null, giving an empty list and the failure toast.
            val detail = runCatching {
                MergedVod.seriesDetail(context, series.seriesId, XtreamApi(serverUrl, username, password))
            }.getOrNull()
            val all = ArrayList<XtreamEpisode>()
            // Episodes are flattened in the map's season order, so first() is the first episode of
            // the first season listed.
            detail?.episodesBySeason?.values?.forEach { all.addAll(it) }
            if (all.isEmpty()) {
                Toast.makeText(context, tr(language, R.string.playback_start_failed), Toast.LENGTH_SHORT).show()
                return@launch
            }
            val resumeEp = withContext(Dispatchers.IO) { resume(all, context) }
            // Series from locked categories are kept out of history, though historyVersion still
            // changes.
            if (series.categoryId !in lockedVodIds) {
                WatchHistory.add(context, "galvotia_history_series", series.seriesId)
            }
            historyVersion.value++
            openedSeries.value = series
            playing.value = PlayingEpisode(series, resumeEp ?: all.first(), resumeEp == null, all)
        } finally {
            // Cleared in finally so the guard reopens after the empty-list return or an exception.
            neighborLoading.value = false
        }
    }
}
