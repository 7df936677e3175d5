package com.galvotia.player.data.xtream

import java.util.Comparator

/**
 * Casts both items to Pair and orders them by the nullable Int first, with nulls first.
 */
class CatalogDbLiveChannelsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, *>).first as Int?, (b as Pair<*, *>).first as Int?)
}
