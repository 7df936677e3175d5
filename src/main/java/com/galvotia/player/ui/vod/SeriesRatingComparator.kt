package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

// Highest rating first; unparsable ratings count as -1.
internal val seriesRatingComparator = Comparator<XtreamSeries> { a, b ->
    (b.rating.toDoubleOrNull() ?: -1.0).compareTo(a.rating.toDoubleOrNull() ?: -1.0)
}
