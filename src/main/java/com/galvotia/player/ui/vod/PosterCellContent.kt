package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.WatchMarks
import unnamed.FavoriteIdSet

/**
 * Draws the poster card for items[index]; favourite state and watch mark are both looked up by
 * streamId.
 */
private class PosterCellContent(
    private val items: List<XtreamVodStream>,
    private val favorites: FavoriteIdSet,
    private val posterMixed: Boolean,
    private val posterFocus: FocusRequester,
    private val language: AppLanguage,
    private val focusPosterId: MutableState<Int?>,
    private val openedMovie: MutableState<XtreamVodStream?>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val stream = items[index]
        // Only the card whose streamId equals focusPosterId takes posterFocus; a per-movie accent
        // colour is applied only when posterMixed is set.
        PosterCard(
            title = stream.name,
            imageUrl = stream.icon,
            favorite = favorites.contains(stream.streamId),
            accentColor = if (posterMixed) MergedVod.movieColor(stream.streamId) else null,
            focusRequester = posterFocus.takeIf { stream.streamId == focusPosterId.value },
            watchMark = WatchMarks.movie(stream.streamId),
            language = language,
            onClick = remember(stream) { OpenMovieAction(stream, focusPosterId, openedMovie) },
        )
    }
}
