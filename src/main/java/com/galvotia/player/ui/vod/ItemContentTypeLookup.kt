package com.galvotia.player.ui.vod


/**
 * Resolves the content type of the list item at an index through the given
 * content type factory.
 */
class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Index must lie in 0 until items.size, else List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
