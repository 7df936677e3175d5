package com.galvotia.player.ui.settings

/** Maps an index to the content type of the item at that position. */
class ContentTypeByIndex(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
