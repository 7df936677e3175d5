package com.galvotia.player.ui.live

// Maps an item index to the content type of the item at that position.
class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Same lookup as ItemKeyAt, but a null content type is allowed.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
