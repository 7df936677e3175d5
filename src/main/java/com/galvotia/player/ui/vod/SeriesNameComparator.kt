package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

// Compares trimmed names with the shared collator.
internal val seriesNameComparator = Comparator<XtreamSeries> { a, b ->
    nameOrder.compare(a.name.trim(), b.name.trim())
}
