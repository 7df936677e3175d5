/*
 * Orders XtreamEpisode items by episodeNumber; any other element type throws ClassCastException.
 */
package com.galvotia.player.data.xtream

class EpisodeNumberComparator<T> : Comparator<T> {

        override fun compare(a: T, b: T) = compareValues((a as XtreamEpisode).episodeNumber, (b as XtreamEpisode).episodeNumber)
    }
