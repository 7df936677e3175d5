package com.galvotia.player.ui.vod

import unnamed.tv0

/**
 * Resolves the content type of the grid item at an index through the given
 * content type factory.
 */
class GridItemContentTypeLookup(
    private val contentType: tv0<Any?, Any?>,
    private val items: List<Any?>,
) : tv0<Int, Any?> {
    /**
     * Index must lie in 0 until items.size, else List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
