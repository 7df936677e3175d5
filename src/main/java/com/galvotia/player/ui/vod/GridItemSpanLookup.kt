package com.galvotia.player.ui.vod

import unnamed.be1
import unnamed.hw0
import unnamed.wy0

/**
 * Resolves the span of the grid item at an index through the given span
 * factory.
 */
class GridItemSpanLookup(
    private val span: hw0<be1, Any?, Any?>,
    private val items: List<Any?>,
) : hw0<be1, Int, wy0> {
    /**
     * The span factory must return a wy0, else the cast throws.
     */
    override fun invoke(scope: be1, index: Int): wy0 =
        (span(scope, items[index]) as wy0)
}
