package com.galvotia.player.data.xtream

import java.util.Comparator
import unnamed.y42

/**
 * Casts both items to y42 and orders them by the nullable Int d, with nulls first.
 */
class CatalogDbLiveChannelsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as y42).d as Int?, (b as y42).d as Int?)
}
