package com.galvotia.player.ui.settings

import java.util.Comparator

/** Orders pairs by their second value, ascending. */
class SortedByCountComparator<T> : Comparator<Pair<T, Int>> {
    /**
     * Equal counts return 0; use reversed() for largest-first order.
     */
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int = compareValues(a.second, b.second)
}
