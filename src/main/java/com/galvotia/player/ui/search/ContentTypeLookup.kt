/*
 * Turns an item-level content-type function into an index lookup over a fixed list.
 */
package com.galvotia.player.ui.search

private class ContentTypeLookup(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
