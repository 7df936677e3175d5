/*
 * Gives a grid item its span by looking up the channel at the index and calling span with the grid
 * scope as receiver, so the span can depend on the channel.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.galvotia.player.data.xtream.XtreamLiveChannel

class ChannelItemSpanLambda(
    private val span: LazyGridItemSpanScope.(Int, XtreamLiveChannel) -> GridItemSpan,
    private val items: List<XtreamLiveChannel>
) {
    operator fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, index, items[index])
}
