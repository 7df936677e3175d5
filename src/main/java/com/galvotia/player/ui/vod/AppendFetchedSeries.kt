package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

/** Appends one fetched [list] to the [fetched] accumulator. */
fun appendFetchedSeries(fetched: ArrayList<XtreamSeries>, list: List<XtreamSeries>) {
    // Changes the caller's list in place, keeping each fetch's order.
    fetched.addAll(list)
}
