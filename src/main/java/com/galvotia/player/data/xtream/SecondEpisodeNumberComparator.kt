/*
 * Orders XtreamEpisode items by episodeNumber; a non-episode element makes the cast throw
 * ClassCastException.
 */
package com.galvotia.player.data.xtream

class SecondEpisodeNumberComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T) = compareValues((a as XtreamEpisode).episodeNumber, (b as XtreamEpisode).episodeNumber)
    }
