/*
 * Finds the movies neighboring the playing stream and publishes them as a pair into a Compose
 * produce-state scope. The pair is first reset to nulls. If the list the movie was opened from
 * still holds the playing stream, the neighbors come from that list. Otherwise they come from a
 * catalog selection. Any exception leaves both neighbors null.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State

import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodStream

private class PlayingNeighborsLoader(
    private val setupState: State<VodRepo.Setup?>,
    private val lockedVodIds: Set<String>,
    private val playOriginState: State<Pair<List<XtreamVodStream>?, CatalogDb.Selection?>?>,
    private val playing: XtreamVodStream?,
    private val context: Context,
) {
    suspend operator fun invoke(scope: ProduceStateScope<Pair<XtreamVodStream?, XtreamVodStream?>>) {
        scope.value = Pair(null, null)
        // Without a playing stream or a setup, the pair stays null, null.
        val playing = playing ?: return Unit
        val setup = setupState.value ?: return Unit
        val origin = playOriginState.value
        // Both lookups get the same predicate, which is true only for streams whose categoryId is
        // in lockedVodIds.
        val filter: (XtreamVodStream) -> Boolean = { it.categoryId in lockedVodIds }

        fun streamIdOf(stream: XtreamVodStream): Int = stream.streamId
        val resolved = runCatching {
            val sortedOrigin = origin?.first
            // Reuse the list the movie was opened from while it still contains the playing stream.
            if (sortedOrigin != null && sortedOrigin.isNotEmpty() && sortedOrigin.any { it.streamId == playing.streamId }) {
                VodRepo.listNeighbors(
                    sortedOrigin,
                    ::streamIdOf,
                    playing.streamId,
                    filter,
                )
            } else {
                // With no stored selection, uses the playing stream's category with no exclusions
                // and the default sort.
                val sel = origin?.second
                    ?: VodRepo.selection(setup, playing.categoryId, emptySet(), SortMode.DEFAULT)
                VodRepo.movieNeighbors(context, setup, sel, playing.streamId, filter)
            }
        }.getOrElse { Pair(null, null) }
        scope.value = resolved
    }
}
