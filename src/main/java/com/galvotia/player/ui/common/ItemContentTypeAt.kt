/*
 * Adapts a per-item content-type function into an index lookup over items.
 */
package com.galvotia.player.ui.common

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
