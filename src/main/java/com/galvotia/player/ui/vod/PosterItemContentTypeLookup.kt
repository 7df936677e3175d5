/*
 * Turns a grid index into that item's content type via contentType.
 */
package com.galvotia.player.ui.vod

private class PosterItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
