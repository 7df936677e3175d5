package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries
import kotlinx.coroutines.flow.FlowCollector

// Loads the next page once the visible position comes within 40 items of the end.
internal fun SeriesPagerSetup(pager: CatalogPager<XtreamSeries>) =
    FlowCollector<Pair<Int, Int>> { (lastVisible, total) ->
        if (total > 0 && lastVisible >= total - 40) {
            // With 480 items, positions 440 and beyond request 240 more; a zero total never does.
            pager.more(
                240,
            )
        }
    }
