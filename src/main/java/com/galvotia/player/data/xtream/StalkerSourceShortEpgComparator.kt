package com.galvotia.player.data.xtream

import java.util.Comparator

/**
 * Compares programs by startTime, so sorting yields the earliest first. Any non-program argument
 * throws ClassCastException.
 */
class StalkerSourceShortEpgComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as XtreamEpgProgram).startTime, (b as XtreamEpgProgram).startTime)
}
