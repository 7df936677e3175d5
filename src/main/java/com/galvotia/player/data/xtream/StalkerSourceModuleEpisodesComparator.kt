package com.galvotia.player.data.xtream

import java.util.Comparator

/**
 * Sorts episodes by ascending episodeNumber. Any argument that is not an XtreamEpisode fails at
 * the cast.
 */
class StalkerSourceModuleEpisodesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as XtreamEpisode).episodeNumber, (b as XtreamEpisode).episodeNumber)
}
