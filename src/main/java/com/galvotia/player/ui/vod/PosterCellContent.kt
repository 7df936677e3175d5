/*
 * Draws one movie poster in the grid by index, with its favourite mark, its watch mark and, only
 * when posterMixed is set, a colour derived from its stream id. Only the poster whose streamId
 * equals focusPosterId gets posterFocus. Opening a poster goes through an OpenMovieAction
 * remembered per stream.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.WatchMarks

internal class PosterCellContent(
    private val items: List<XtreamVodStream>,
    private val favorites: SnapshotStateList<Int>,
    private val posterMixed: Boolean,
    private val posterFocus: FocusRequester,
    private val language: AppLanguage,
    private val focusPosterId: MutableState<Int?>,
    private val openedMovie: MutableState<XtreamVodStream?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Reading the favorites snapshot list while composing lets the cell redraw when favourites
        // change.
        val stream = items[index]
        PosterCard(
            stream.name,
            stream.icon,
            favorites.contains(stream.streamId),
            if (posterMixed) MergedVod.movieColor(stream.streamId) else null,
            posterFocus.takeIf { stream.streamId == focusPosterId.value },
            WatchMarks.movie(stream.streamId),
            language,
            remember(stream) { OpenMovieAction(stream, focusPosterId, openedMovie) },
        )
    }
}

// Opens a poster's movie; the poster id is kept first so focus can return to it.
private class OpenMovieAction(
    private val item: XtreamVodStream,
    private val focusPosterId: MutableState<Int?>,
    private val openedMovie: MutableState<XtreamVodStream?>,
) : () -> Unit {
    override operator fun invoke() {
        // Because the id is stored here, the same cell later matches focusPosterId and receives
        // posterFocus again.
        focusPosterId.value = item.streamId
        openedMovie.value = item
    }
}
