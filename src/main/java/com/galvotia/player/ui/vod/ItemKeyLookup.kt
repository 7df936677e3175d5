package com.galvotia.player.ui.vod


/**
 * Resolves the key of the list item at an index through the given key factory.
 */
class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Index must lie in 0 until items.size, else List.get throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
