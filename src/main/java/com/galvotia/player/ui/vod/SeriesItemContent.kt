/*
 * Draws one cell of a lazy grid by index from the shared items list. It reads the favorites list
 * and the shared focusPosterId state, and hands PosterCard an open action built from focusPosterId
 * and openedSeries.
 */
package com.galvotia.player.ui.vod

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.WatchMarks

/**
 * One series poster of the series grid. The click action is remembered per `series`, and the poster
 * gets [posterFocus] only while it is the focused poster.
 */
internal class SeriesItemContent(
    private val items: List<XtreamSeries>,
    private val favorites: SnapshotStateList<Int>,
    private val posterMixed: Boolean,
    private val posterFocus: FocusRequester,
    private val language: AppLanguage,
    private val focusPosterId: MutableState<Int?>,
    private val openedSeries: MutableState<XtreamSeries?>,
) {
    /**
     * i must lie within items, otherwise items[i] throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val series = items[i]
        val label = series.name
        val image = series.cover
        // This reads the snapshot list during composition, so a change to favorites recomposes the
        // cell; contains scans the ids one by one.
        val isFavorite = favorites.contains(series.seriesId)
        // The accent colour is set only when posterMixed is on, otherwise it is null.
        val artAccent =
            if (posterMixed) MergedVod.seriesColor(series.seriesId) else null
        val posterSeriesId = series.seriesId
        val focusedPosterId = focusPosterId.value
        // Example: if focusPosterId holds 42 and this series id is 42, accent is posterFocus;
        // another id or a null value gives null.
        val accent =
            if (focusedPosterId != null && posterSeriesId == focusedPosterId) posterFocus else null
        val progressMark = WatchMarks.series(series.seriesId)
        // Keyed on series, so recompositions reuse the same action object until the cell shows a
        // different series.
        val onClick =
            remember(series) { SeriesOpenAction(series, focusPosterId, openedSeries) }
        PosterCard(label, image, isFavorite, artAccent, accent, progressMark, language, onClick)
    }
}
