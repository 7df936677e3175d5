package com.galvotia.player.ui.search

/** Content type of the item at a list index. */
class ItemContentTypeAt(
    private val contentTypeOf: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Can return null when contentTypeOf gives the item no type.
     */
    override fun invoke(i: Int): Any? = contentTypeOf(items[i])
}
