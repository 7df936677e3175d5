/*
 * Opens a search hit after first making sure the account it comes from is in the merged selection:
 * it resolves the account, adds it if it is absent, then passes the hit's id to the channel, movie
 * or series callback.
 */
package com.galvotia.player.ui.search

import android.content.Context
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.ui.vod.MergedVod

internal class OpenSearchHitAction(
    private val hit: SearchHit,
    private val context: Context,
    private val onOpenChannel: (Int) -> Unit,
    private val onOpenMovie: (Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Channels carry their source id; movies and series are resolved through MergedVod, and an
        // unresolved one gives null, which skips the selection step.
        val accountId =
            when (hit) {
                is SearchHit.Channel -> hit.sourceId
                is SearchHit.Movie -> MergedVod.resolveMovie(hit.movie.streamId)?.account?.id
                is SearchHit.Series -> MergedVod.resolveSeries(hit.series.seriesId)?.account?.id
            }
        // Make sure the hit's source is part of the merged selection before opening it.
        if (
            accountId != null && !MergedSources.isSelected(context, accountId)
        ) {
            MergedSources.toggle(context, accountId)
        }
        when (hit) {
            is SearchHit.Channel -> onOpenChannel(hit.channel.streamId)
            is SearchHit.Movie -> onOpenMovie(hit.movie.streamId)
            is SearchHit.Series -> onOpenSeries(hit.series.seriesId)
        }
    }
}
