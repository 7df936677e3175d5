package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Resolves the span of the grid item at an index through the given span
 * factory.
 */
class GridItemSpanLookup(
    private val span: Function2<LazyGridItemSpanScope, Any?, Any?>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The span factory must return a GridItemSpan, else the cast throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        (span(scope, items[index]) as GridItemSpan)
}
