package com.galvotia.player.data.xtream

private class EpgStartTimeComparator : Comparator<XtreamEpgProgram> {
    /**
     * compareValues puts a null startTime before any non-null one.
     */
    override fun compare(a: XtreamEpgProgram, b: XtreamEpgProgram): Int =
        compareValues(a.startTime, b.startTime)
}
