package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamVodStream

/** Appends one fetched [list] to the [fetched] accumulator. */
fun appendFetchedMovies(fetched: ArrayList<XtreamVodStream>, list: List<XtreamVodStream>) {
    // Changes the caller's list in place, keeping each fetch's order.
    fetched.addAll(list)
}
