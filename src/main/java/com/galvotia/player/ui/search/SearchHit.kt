/*
 * Wraps a live channel, movie or series as one search result, each giving a string id and a label
 * taken from its name.
 */
package com.galvotia.player.ui.search

import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamVodStream

/** A mixed search result: a live channel, a movie or a series. */
sealed class SearchHit {
    abstract val id: String
    abstract val label: String

    data class Channel(
        val channel: XtreamLiveChannel,
        val sourceId: String? = null,
        val sourceLabel: String? = null,
    ) : SearchHit() {
        /**
         * The suffix separates kinds that share a number: stream 12 gives "12c" here but "12m" as
         * a movie.
         */
        override val id = "${channel.streamId}c"
        override val label = channel.name
    }

    data class Movie(val movie: XtreamVodStream) : SearchHit() {
        override val id = "${movie.streamId}m"
        override val label = movie.name
    }

    data class Series(val series: XtreamSeries) : SearchHit() {
        override val id = "${series.seriesId}s"
        override val label = series.name
    }
}
