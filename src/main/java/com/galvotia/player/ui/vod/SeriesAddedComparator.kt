package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

// Newest first.
internal val seriesAddedComparator = Comparator<XtreamSeries> { a, b ->
    compareValues(b.lastModified, a.lastModified)
}
