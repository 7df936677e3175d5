/*
 * Adapts a per-item contentType function to an index-based one by reading items[index].
 */
package com.galvotia.player.ui.live

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
