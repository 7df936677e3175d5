/*
 * Orders XtreamEpgProgram values by ascending startTime.
 */
package com.galvotia.player.data.xtream

class XtreamEpgProgramStartTimeComparator<T> : Comparator<T> {
    /**
     * Elements must be XtreamEpgProgram; any other type fails the cast.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as XtreamEpgProgram).startTime, (b as XtreamEpgProgram).startTime)
}
