/*
 * Sorts strings by integer value, so "9" precedes "10"; unparsable strings tie and sort last.
 */
package com.galvotia.player.data.xtream

class EpisodeNumberTextComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T) = compareValues((a as String).toIntOrNull() ?: Int.MAX_VALUE, (b as String).toIntOrNull() ?: Int.MAX_VALUE)
    }
