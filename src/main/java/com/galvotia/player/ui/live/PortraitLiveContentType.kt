/*
 * Turns an item-based content-type function into an index-based one through items[index]; an index
 * outside items throws.
 */
package com.galvotia.player.ui.live

internal class PortraitLiveContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
